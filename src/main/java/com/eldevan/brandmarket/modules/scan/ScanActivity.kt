/*
 * Opens the camera once permission is held, feeds preview frames to a ZXing QR reader and returns
 * the first decoded text to the caller. onResume either starts the camera or asks for permission,
 * and a grant in onRequestPermissionsResult also starts it. onPause detaches the frame callback
 * and releases the camera, so every resume opens it again. A single reader is reused for all
 * frames and reset after each one.
 */
package com.eldevan.brandmarket.modules.scan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.common.BaseActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.android.synthetic.main.activity_scan.*

/**
 * Reads a QR code from the camera preview and finishes with RESULT_SCANNED and the text in
 * "ScanResult". Back leaves with no result.
 */
class ScanActivity : BaseActivity() {

    private var camera: Camera? = null
    private val reader = QRCodeReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume because the user can revoke the permission while the activity is
        // paused.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is cancelled, leaves the camera off.
        if (requestCode == CAMERA_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }

    private fun startCamera() {
        // Prevents a second open when both onResume and the permission result reach here.
        if (camera != null) return
        // Camera.open returns null when the device has no back-facing camera; then no preview
        // starts.
        val opened = Camera.open() ?: return
        camera = opened
        opened.setPreviewDisplay(preview.holder)
        // Each preview frame is NV21; its first width * height bytes are the luminance.
        opened.setPreviewCallback { data, cam -> decode(data, cam.parameters.previewSize) }
        opened.startPreview()
    }

    private fun decode(data: ByteArray, size: Camera.Size) {
        // The region covers the whole frame, so a 640x480 preview reads all 307200 luminance
        // bytes.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        try {
            val text = reader.decode(BinaryBitmap(HybridBinarizer(source))).text
            setResult(RESULT_SCANNED, Intent().putExtra("ScanResult", text))
            finish()
        } catch (e: ReaderException) {
            // No readable code in this frame: wait for the next one.
        } finally {
            // Runs after every frame, whether or not a code was found, so state from one attempt
            // does not carry into the next.
            reader.reset()
        }
    }

    override fun onPause() {
        super.onPause()
        // The callback is removed before release so that no frame is delivered for a released
        // camera.
        camera?.setPreviewCallback(null)
        camera?.release()
        camera = null
    }

    companion object {
        /**
         * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a scan apart
         * from a plain back.
         */
        const val RESULT_SCANNED = 999
        private const val CAMERA_REQUEST_CODE = 1
    }
}
