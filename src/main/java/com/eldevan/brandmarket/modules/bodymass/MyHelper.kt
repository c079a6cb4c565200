package com.eldevan.brandmarket.modules.bodymass

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import com.eldevan.brandmarket.manager.ContexterManager
import java.io.File
import java.io.FileOutputStream

/**
 * Permission, file and image helpers of the body-mass screen.
 */
object MyHelper {

    private const val MAX_SIDE = 1280

    /**
     * Says why the permission is needed and asks for it again.
     */
    @JvmStatic
    fun needPermission(activity: Activity, requestCode: Int, message: String) {
        val permissions = if (requestCode == BodyMassActivity.RC_STORAGE_PERMS2)
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> ActivityCompat.requestPermissions(activity, permissions, requestCode) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    /**
     * The image file in the app's own storage; an existing one is used again.
     */
    @JvmStatic
    fun createTempFile(file: File?): File =
            file ?: File(ContexterManager.getInstance().applicationContext.filesDir, "body_mass.jpg")

    /**
     * The file path behind a picked image, or null when the provider gives none.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
        }
        return null
    }

    @JvmStatic
    fun resizeImage(file: File, context: Context, uri: Uri): Bitmap =
            save(file, context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) })

    @JvmStatic
    fun resizeImage(file: File, path: String): Bitmap = save(file, BitmapFactory.decodeFile(path))

    /**
     * Scales the image down to at most MAX_SIDE pixels a side and keeps it in file.
     */
    private fun save(file: File, bitmap: Bitmap): Bitmap {
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val resized = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        FileOutputStream(file).use { resized.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return resized
    }
}
