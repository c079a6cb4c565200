/*
 * Lets any ImageView load and show an image from a URL through Glide.
 */
package com.eldevan.brandmarket.common.extension

import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.loadImageByUrl(url: String) {
    Glide.with(this).load(url).into(this)
}
