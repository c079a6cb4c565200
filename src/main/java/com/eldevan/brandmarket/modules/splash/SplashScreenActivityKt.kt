@file:JvmName("SplashScreenActivityKt")

package com.eldevan.brandmarket.modules.splash

/**
 * Makes a String callable with one String argument in this file; calls do nothing.
 */
private fun String.invoke(value: String) {}
