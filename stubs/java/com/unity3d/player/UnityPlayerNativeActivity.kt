// Stand-in for Unity's player activity (an engine, not rebuilt here): a plain activity that says
// what it stands for.
package com.unity3d.player

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class UnityPlayerNativeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Unity player" })
    }
}
