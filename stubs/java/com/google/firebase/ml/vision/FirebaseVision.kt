// Stand-in for Firebase ML Kit's on-device text recognition, which no served package does here.
// The recognised text is what the run supplies: the text file that the system property
// "firebase.vision.text" names. With none, the image has no text blocks.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer

class FirebaseVision private constructor() {

    fun getOnDeviceTextRecognizer() = FirebaseVisionTextRecognizer()

    companion object {
        private val instance = FirebaseVision()

        @JvmStatic
        fun getInstance() = instance
    }
}
