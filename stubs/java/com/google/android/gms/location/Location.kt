// Stand-in for Google Play services location (a host these machines lack): the called members,
// handing on to android.location.LocationManager's GPS provider, which a run can feed.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Priority and fastest interval go unused in this stub: updates come from the GPS provider alone,
 * at the request's interval, unlike Play services, which weighs the priority.
 */
object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context)
}

class LocationRequest {
    var interval: Long = 3600000
    var fastestInterval: Long = 600000
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

class LocationSettingsRequest private constructor(val locationRequests: List<LocationRequest>) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest): Builder = apply { requests.add(request) }

        fun build() = LocationSettingsRequest(requests)
    }
}

class LocationSettingsResponse

/**
 * The settings are met while the GPS provider is on; otherwise the user could be asked to turn it
 * on.
 */
class SettingsClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The request is ignored here, whereas Play services checks the settings that its location
     * requests need.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) Tasks.forResult(LocationSettingsResponse())
            else Tasks.forException(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED)))
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location
        get() = locations.last()
}

open class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * The last GPS fix, null when there is none yet.
     */
    val lastLocation: Task<Location>
        get() = try {
            Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    /** A callback asked for again has its earlier request replaced. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        // A null looper means the main looper here, not the calling thread's looper as in Play
        // services.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper ?: Looper.getMainLooper())
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
