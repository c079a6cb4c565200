package com.eldevan.brandmarket.fit

/**
 * Top-level in package fit. Inside CallBackBroadCastReceiver its own TAG member takes precedence.
 */
const val TAG = "StepCounter"
