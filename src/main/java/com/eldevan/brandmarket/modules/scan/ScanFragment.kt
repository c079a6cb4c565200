/*
 * Lets a logged-in user scan a QR code and reports each scan, with the device's position and
 * street address, to the server. onCreateView sets up a fused location client and checks the
 * location settings. Position fixes then arrive through startLocationUpdates, which is started on
 * resume and stopped on pause. The last known fix is reverse-geocoded by getAddress into the
 * address fields. When ScanActivity returns a scan, scan_api reads lastLocation and those address
 * fields and sends them through Retrofit with RxJava, then shows the server's reply in a toast.
 */
package com.eldevan.brandmarket.modules.scan

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.appendix.ErrorStatusCode
import com.eldevan.brandmarket.common.BaseFragment
import com.eldevan.brandmarket.dao.ScanModel
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.dao.BaseResult
import com.eldevan.brandmarket.service.ApiService
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ScanFragment : BaseFragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onCreateView and used by onPause and onResume, so the view must be created before
     * either of those runs.
     */
    private lateinit var locationCallback : LocationCallback
    private lateinit var locationRequest : LocationRequest
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Set to true once the location settings check succeeds or its resolution returns RESULT_OK.
     * onPause sets it back to false so that onResume restarts updates.
     */
    private var locationUpdateState = false
    /**
     * The address parts are filled by getAddress and read by scan_api. They keep their last values
     * when geocoding fails or returns nothing.
     */
    var addressno  = ""
    var soi = ""
    var subdistrict = ""
    var district = ""
    var province = ""
    var zipcode = ""
    var addressfull = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match the ones newInstance puts into the arguments Bundle.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        hideNav()
        // activity!! throws if the fragment is not attached when its view is created.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        // Each delivered fix replaces lastLocation. scan_api then reports the newest position
        // known at scan time.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                lastLocation = locationResult.lastLocation
            }
        }

        createLocationRequest()
        val view = inflater.inflate(R.layout.fragment_qr, container, false)
        val button = view.findViewById<Button>(R.id.btn)
        button!!.setOnClickListener {
            if (UserManager.isLogin()) {
                val intent = Intent(activity, ScanActivity::class.java)
                // The scan result is recognised in onActivityResult by its resultCode, so this
                // request code is not checked there.
                startActivityForResult(intent, 1)
            } else {
                startLoginActivity()
            }
        }

        return view
    }

    /**
     * Holds the text of the most recent toast shown by scan_api.
     */
    var statusDisplay = ""
    private val disposable = CompositeDisposable()
    /**
     * Stays uninitialised until the first fix arrives. scan_api checks isInitialized and sends
     * empty coordinates until then.
     */
    private lateinit var lastLocation: Location

    override fun onPause() {
        super.onPause()
        // Stops the callback while the fragment is paused, so lastLocation only changes while it
        // is resumed.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        locationUpdateState = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes any scan request still in flight, so its consumers do not run after the view is
        // gone.
        disposable.clear()
    }

    override fun onResume() {
        super.onResume()
        if (!locationUpdateState) {
            startLocationUpdates()
        }
    }


    private fun startLocationUpdates() {
        // Returns without doing anything when the fragment is detached, because the permission
        // check needs a Context.
        if(context == null) {
            return
        }

        // If fine-location permission is missing, the method asks for it and returns. Updates
        // begin only on a later call made after the permission is granted, such as the next
        // onResume.
        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity!!,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE)
            return
        }

        if(fusedLocationClient != null) {
            // A null Looper makes the callback run on the calling thread's looper, which here is
            // the main thread.
            fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback, null)

            // The last known location gives a fix at once, before the first periodic update
            // arrives. Reverse-geocoding it fills the address fields as a side effect.
            fusedLocationClient.lastLocation.addOnSuccessListener(activity!!, object : OnSuccessListener<Location> {
                override fun onSuccess(location: Location?) {
                    if (location != null) {
                        lastLocation = location
                        val latLng = LatLng(location.latitude, location.longitude)
                        Log.i("LLLLL", getAddress(latLng))
                    }
                }
            })


        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ScanActivity answers RESULT_SCANNED with the scanned text in "ScanResult".
        if (resultCode == ScanActivity.RESULT_SCANNED) {
            // With null data, toString yields "null", which has no "qrcode=", so scan_api sends
            // nothing.
            scan_api(data?.getStringExtra("ScanResult").toString())
        }
        // Covers the return from a location-settings resolution. Accepting it starts updates just
        // as a successful settings check does.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                locationUpdateState = true
                startLocationUpdates()
            }
        }
    }

    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        // Asks for a fix every 10 s, and accepts one as often as every 5 s when one is available.
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val client = LocationServices.getSettingsClient(activity!!)
        // The settings check runs asynchronously. Its success listener is what first marks updates
        // as running.
        val task = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener {
            locationUpdateState = true
            startLocationUpdates()
        }

        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                // Location settings are not satisfied; no resolution dialog is shown here.
            }
        }

    }

    /**
     * Reverse-geocodes to at most one Address and stores its parts in the fields. If there is no
     * context, an IOException, or an empty result, it returns the previous addressfull unchanged.
     */
    private fun getAddress(latLng: LatLng): String {
        if(context != null ) {
            val geocoder = Geocoder(context)
            var addresses: List<Address>? = null

            try {
                addresses = geocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    1)
            } catch (e: IOException) {
                Log.e("MapsActivity", e.localizedMessage)
            }

            if (addresses != null && !addresses.isEmpty()) {
                val address = addresses[0]
                // Every part is cleared first, so a part missing from this result stays empty.
                addressno = ""; soi = ""; subdistrict = ""; district = ""; province = ""; zipcode = ""
                if (address.subThoroughfare != null) {
                    addressno = address.subThoroughfare
                }
                if (address.thoroughfare != null) {
                    soi = address.thoroughfare
                }
                if (address.subLocality != null) {
                    subdistrict = address.subLocality
                    // Removes that fixed word wherever it occurs in the sub-locality name.
                    subdistrict = subdistrict.replace("เขต","")
                }
                if (address.subAdminArea != null) {
                    district = address.subAdminArea
                }

                if (address.adminArea != null) {
                    province = address.adminArea
                }
                if (address.postalCode != null) {
                    zipcode = address.postalCode
                }

                // When subAdminArea is missing, the district takes the subdistrict value.
                if(district.isEmpty() || district == "" ){
                    district = subdistrict
                }

                // The parts are joined with no separator. For example, "12" + "Main Rd" + "" +
                // "Town" + "Prov" + "10110" gives "12Main RdTownProv10110".
                addressfull = addressno+soi+subdistrict+district+province+zipcode
                return addressfull
            }
        }


        return addressfull
    }

    fun scan_api(result : String){
        // the scanned text carries the code after "qrcode="
        val sArray = result.split( "qrcode=")

        // Splitting "x?qrcode=ABC" gives ["x?", "ABC"], so qrcode is "ABC". If "qrcode=" appears
        // twice, only the text between the two occurrences is sent. Text without "qrcode=" splits
        // into a single element and is ignored.
        if(sArray.size > 1) {
            val qrcode = sArray[1]
            val service =
                RetrofitManager.getInstance().retrofitWithoutCache.create(ApiService::class.java)
            // The timestamp is year/month/day_hour:minute:second, formatted in the device's
            // default time zone.
            val dateFormat = SimpleDateFormat("yyyy/MM/dd_HH:mm:ss")
            val dt = Date()
            val dt_str = dateFormat.format(dt)
            val user_id = UserManager.id



            val lat = if (this::lastLocation.isInitialized) lastLocation.latitude.toString() else ""
            val lng = if (this::lastLocation.isInitialized) lastLocation.longitude.toString() else ""

            val channel = "app"
            val referred_by: String = UserManager.name


            // The arguments are positional and must follow scanAPI's parameter order. The request
            // runs on the io scheduler and its results are delivered on the main thread, where the
            // toasts are shown.
            val scanApi = service.scanAPI("Daiato", user_id, qrcode, lat, lng,addressfull,
                "QR",addressno,soi,subdistrict,district,province,zipcode,
                dt_str,channel, referred_by)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            Log.i("scan_param", UserManager.id+qrcode+ ""+ ""+(if (this::lastLocation.isInitialized) lastLocation.latitude.toString() else "") +""+ (if (this::lastLocation.isInitialized) lastLocation.longitude.toString() else "")+""+addressfull+"QR"+addressno+soi+subdistrict+district+province+zipcode+ dt_str+ "app"+ UserManager.name)
            disposable.add(
                scanApi
                    .subscribe(object : Consumer<BaseResult<ScanModel>> {
                        @Throws(Exception::class)
                        override fun accept(result:  BaseResult<ScanModel>) {
                            // Only ErrorStatusCode.OK shows the server's status_display. Any other
                            // code is shown to the user inside the fallback message.
                            if (result.error_code == ErrorStatusCode.OK) {
                                statusDisplay =
                                    result.data!!.status_display.toString()
                            } else  {
                                statusDisplay = "Server problem please try after sometime (" + result.error_code + ")."

                            }
                            Toast.makeText(activity, statusDisplay,
                                Toast.LENGTH_LONG).show()
                        }
                    }, object : Consumer<Throwable> {
                        @Throws(Exception::class)
                        override fun accept(throwable: Throwable?) {
                            // Network or parsing failures end here and show a generic "error"
                            // toast.
                            throwable!!.printStackTrace()
                            Toast.makeText(activity, "error",
                                Toast.LENGTH_LONG).show()
                        }
                    })
            )
        }




    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Request code passed to requestPermissions when fine location is missing.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
        private const val REQUEST_CHECK_SETTINGS = 2
        private const val PLACE_PICKER_REQUEST = 3
        var tvresult : TextView? = null
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ScanFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ScanFragment().apply {
                // These arguments are read back by onCreate into param1 and param2.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
