package com.eldevan.brandmarket.modules.main

import android.location.Location

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to lastLocation on one MainActivity instance; get and set read and write that
 * instance's lateinit property.
 */
internal class MainActivityIsLocationInitialized1(receiver: MainActivity) : MutablePropertyReference0(receiver) {

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

    override fun getName(): String {
        return "lastLocation"
    }

    override fun getSignature(): String {
        return "getLastLocation\$app_release()Landroid/location/Location;"
    }

    /**
     * Throws if lastLocation was never assigned.
     */
    override fun get(): Location {
        return (receiver as MainActivity).lastLocation
    }

    /**
     * Anything other than a Location fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as MainActivity).lastLocation = value as Location
    }
}
