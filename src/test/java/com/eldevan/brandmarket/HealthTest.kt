/*
 * Drives the body-mass and fitness screens against the local server. A photo reaches the body-mass
 * screen through its chooser dialog and a faked activity result. The text recognizer then reads
 * the sheet from the file named by a system property, and the screen fills fifteen fields from it.
 * Submit posts those fields, and the tests read what arrived from the server's `weights` and
 * `steps` lists. The property is set in `pickPhoto` and cleared after every test, so a test that
 * picks no sheet gets no recognised text.
 */
package com.eldevan.brandmarket

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.widget.EditText
import com.eldevan.brandmarket.fit.FitnessData
import com.eldevan.brandmarket.modules.bodymass.BodyMassActivity
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer
import kotlinx.android.synthetic.main.activity_body_mass.*
import kotlinx.android.synthetic.main.activity_fitness_data.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast
import java.io.File

class HealthTest : AppTest() {

    /** The text that the on-device recognizer reads off the photo of the result sheet. */
    private val sheet = File("stubs/server/data/body_mass_sheet.txt")
    /**
     * Expected field texts in the exact order `fields` returns the views; both the zip and the
     * list comparison depend on that order matching.
     */
    private val values = listOf("70.5", "22.4", "15.8", "54.7", "51.9", "40.1", "56.9", "2.8", "1650", "6900", "35", "8", "24.2", "64.0", "2")

    @After
    fun forgetSheet() {
        // Without this, a later test's photo would still be read as the sheet, because the system
        // property outlives the test.
        System.clearProperty(FirebaseVisionTextRecognizer.TEXT_FILE_PROPERTY)
    }

    /**
     * Order must match `values`: weight first, then the remaining fields through to degree.
     */
    private fun fields(activity: BodyMassActivity): List<EditText> = listOf(activity.weight_tx, activity.fat_percent_tx, activity.fat_mass_tx,
            activity.ffm_tx, activity.muscle_mass_tx, activity.tbw_tx, activity.tbw_percent_tx, activity.bone_mass_tx, activity.bmr_tx,
            activity.bmr_2_tx, activity.metabolic_age_tx, activity.visceral_fat_tx, activity.bmi_tx, activity.ideal_body_tx, activity.degree_tx)

    /** Picks a photo from the gallery, as the user does with the sheet's text supplied to the recognizer. */
    private fun pickPhoto(activity: BodyMassActivity) {
        // Must be set before the result is delivered, because the recognizer looks the property up
        // when it reads the photo.
        System.setProperty(FirebaseVisionTextRecognizer.TEXT_FILE_PROPERTY, sheet.path)
        val photo = File.createTempFile("sheet", ".png")
        // A real PNG is written so the picked file can be opened and decoded; its pixels are
        // blank, and the text comes only from the property.
        photo.outputStream().use { Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        activity.select_photo_bt.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 is the gallery choice, as the `ACTION_PICK` assertion confirms; item 0 is the
        // camera, used in `theCameraWritesItsPhotoThroughTheAppsFileProvider`.
        dialog.listView.performItemClick(null, 1, 1)
        // Runs the dialog's click handler so that the pick request is actually started before it
        // is read back.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Recognition finishes off the main thread, so this polls until the first field is filled
        // rather than asserting at once.
        waitFor("the recognised values") { activity.weight_tx.text.isNotEmpty() }
    }

    private fun openBodyMass(): BodyMassActivity {
        // Granted before `setup()` so the screen already holds the storage permission when it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(BodyMassActivity::class.java).setup().get()
    }

    @Test
    fun aPhotoOfTheSheetFillsTheFieldsAndSubmitSendsThem() {
        // Signs in first so the saved record carries member `0001234`.
        signInMember()
        val activity = openBodyMass()
        pickPhoto(activity)
        assertEquals(values, fields(activity).map { it.text.toString() })

        activity.submit_bt.performClick()
        assertEquals("บันทึกข้อมูลเรียบร้อย", waitForToast())
        // A successful save closes the screen.
        assertTrue(activity.isFinishing)
        val sent = server.weights.last()
        assertEquals("1.71", sent["height"])
        assertEquals("70.5", sent["weight"])
        assertEquals("1650", sent["bmr"])
        assertEquals("2", sent["degree"])
        assertEquals("0001234", sent["member"])
    }

    @Test
    fun submitRefusesAnEmptyFieldAndAServerFailureAsksToSendAgain() {
        // No `signInMember` here, so the final submit goes out without a session and the server
        // refuses it.
        val activity = openBodyMass()
        activity.submit_bt.performClick()
        // Validation happens on the click itself, so the toast is read at once without waiting.
        assertEquals("กรุณากรอกข้อมูลให้ครบถ้วน", ShadowToast.getTextOfLatestToast())

        fields(activity).zip(values).forEach { (field, value) -> field.setText(value) }
        // Record count before submitting, so the test can show that neither the refused inputs nor
        // the failed send stored anything.
        val before = server.weights.size
        // A decimal where a whole number goes, or a decimal comma, is refused before sending.
        for ((field, text) in listOf(activity.bmr_tx to "1650.5", activity.weight_tx to "70,5")) {
            // The good value is saved and put back after each case, so every pass fails on exactly
            // one bad field.
            val typed = field.text.toString()
            field.setText(text)
            // Clears earlier toasts so the assertion sees only this click's message.
            ShadowToast.reset()
            activity.submit_bt.performClick()
            assertEquals("กรุณากรอกข้อมูลให้ถูกต้อง", ShadowToast.getTextOfLatestToast())
            field.setText(typed)
        }

        // No session: the server refuses.
        ShadowToast.reset()
        activity.submit_bt.performClick()
        // The failure toast arrives only after the server replies, hence the wait.
        assertEquals("เกิดความผิดพลาด กรุณาบันทึกอีกครั้ง", waitForToast())
        // The screen stays open so the user can send again.
        assertFalse(activity.isFinishing)
        assertEquals(before, server.weights.size)
    }

    @Test
    fun aPhotoWithNoTextLeavesTheFieldsAsTheyWere() {
        val activity = openBodyMass()
        activity.weight_tx.setText("71")
        // With no sheet property the recognizer finds no text, and the field typed at 71 must keep
        // its value.
        System.clearProperty(FirebaseVisionTextRecognizer.TEXT_FILE_PROPERTY)
        val photo = File.createTempFile("blank", ".png")
        photo.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.select_photo_bt.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Lets the result handling run before the check; nothing should overwrite the typed
        // weight.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("71", activity.weight_tx.text.toString())
    }

    @Test
    fun theCameraWritesItsPhotoThroughTheAppsFileProvider() {
        // Camera permission is granted so choosing item 0 goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = openBodyMass()
        activity.select_photo_bt.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture output is a content URI from the app's provider authority, pointing at
        // `images/body_mass.jpg`.
        assertEquals("content://com.eldevan.brandmarket.provider/images/body_mass.jpg", output.toString())
    }

    @Test
    fun todaysStepsAreSentAndTheAnsweredCountShown() {
        signInMember()
        val sensors = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val before = server.steps.size
        // The first screen is opened while no step-counter sensor exists, so it posts nothing and
        // its count stays blank.
        val activity = Robolectric.buildActivity(FitnessData::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, server.steps.size)

        val stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        // The sensor is added first and a second screen is then opened, so that only the second
        // screen sees the sensor and listens to it.
        shadowOf(sensors).addSensor(stepCounter)
        val screen = Robolectric.buildActivity(FitnessData::class.java).setup().get()
        // One reading of 4321 steps goes to every registered listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, floatArrayOf(4321f)).build())
        // The count is shown only once the server has answered, so this waits for the displayed
        // text.
        waitFor("the answered count") { screen.step_tv.text.toString() == "4321" }
        assertEquals("4321", server.steps.last()["step"])
        // The screen opened without a sensor received no event and still shows nothing.
        assertEquals("", activity.step_tv.text.toString())
    }
}
