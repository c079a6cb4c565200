// Stand-in for Firebase ML Kit's text recognition (see ../FirebaseVision.kt).
package com.google.firebase.ml.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import java.io.File

/**
 * The recognised text; a block is a run of lines between blank lines.
 */
class FirebaseVisionText(val text: String) {

    val textBlocks: List<TextBlock> = text.split(Regex("\n\\s*\n")).filter { it.isNotBlank() }.map { TextBlock(it.trim()) }

    class TextBlock(val text: String)
}

class FirebaseVisionTextRecognizer {

    fun processImage(image: FirebaseVisionImage): Task<FirebaseVisionText> {
        val file = System.getProperty(TEXT_FILE_PROPERTY)?.let { File(it) }
        return Tasks.forResult(FirebaseVisionText(if (file != null && file.isFile) file.readText() else ""))
    }

    companion object {
        const val TEXT_FILE_PROPERTY = "firebase.vision.text"
    }
}
