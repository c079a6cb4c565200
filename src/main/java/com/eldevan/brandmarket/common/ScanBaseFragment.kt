package com.eldevan.brandmarket.common

import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.widget.Button
import android.widget.Toast
import com.eldevan.brandmarket.appendix.ErrorStatusCode
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.scan.ScanFragment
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
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
open class ScanBaseFragment : BaseFragment() {
    companion object {
        /**
         * The request codes must stay distinct so that permission, settings and picker results can
         * be told apart.
         */
        const val LOCATION_PERMISSION_REQUEST_CODE = 1
        const val REQUEST_CHECK_SETTINGS = 2
        const val PLACE_PICKER_REQUEST = 3

        @JvmStatic
        fun newInstance(param1:String, param2:String) =
            ScanBaseFragment().apply {
                // These arguments are read back into param1 and param2 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
    private var param1: String? = null
    private var param2: String? = null

    private var listener: ScanFragment.OnFragmentInteractionListener? = null
    private var btn: Button? =  null
    // location 1
    //FusedLocationProviderClient - Main class for receiving location updates.
    // location 2
    //LocationRequest - Data object containing requirements for updates.
    // location 3
    //LocationCallback - Called when FusedLocationProviderClient has a new Location.
    //TheFusedLocationProviderClient has important dependencies: context and an activity.
    internal lateinit var fusedLocationClient: FusedLocationProviderClient
    internal lateinit var locationRequest: LocationRequest
    internal lateinit var locationCallback: LocationCallback
    internal lateinit var lastLocation: Location
    internal var locationUpdateState = false
    var addressno = ""
    var soi = ""
    var subdistrict = ""
    var district =""
    var province = ""
    var zipcode = ""
    var addressfull = ""
    var statusDisplay = ""
    protected val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * lastLocation is lateinit, so it must be checked here before reading. Reading it before any
     * fix throws.
     */
    fun isLocationInitialized() = ::lastLocation.isInitialized
    // function location 1
    //init สำหรับ set  Location Service Provider Client and a
    //Location Callback for those service for call back location
    protected fun initLocation() {
        // location service client
        val mContext = getActivity()!!
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)
        // locationCallback
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(p0: LocationResult) {
                super.onLocationResult(p0)
                // Every update overwrites lastLocation. Only the most recent fix is kept.
                lastLocation = p0.lastLocation
            }
        }
    }
    // function  2
    //ใหเช็คว่า device นั้นๆเปิดอุปกรณ์returnหรือยัง
    protected fun createLocationRequest() {
        locationRequest = LocationRequest()
        // Asks for an update about every 10 s, but accepts updates as often as every 5 s when
        // another client gets them sooner.
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val mContext = getActivity()!!
        val client = LocationServices.getSettingsClient(mContext)
        val task = client.checkLocationSettings(builder.build())

        //It enables user's devices location settings. (GPS on or off)
        //It checks the current location set`tings.
        task.addOnSuccessListener {
            // Updates start only after the settings check succeeds. On failure no updates are
            // requested here.
            locationUpdateState = true
            startLocationUpdates() }
        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
            }
        }
    }
    //function 3 get the last location
    protected fun startLocationUpdates() {
        //1
        if (context == null) {
            // Returns quietly when the fragment is detached, because both the permission check and
            // the location client need a context.
            return
        }
        if (ActivityCompat.checkSelfPermission(context!!, android.Manifest.permission.ACCESS_FINE_LOCATION )
            != PackageManager.PERMISSION_GRANTED)
        {
            // The permission result comes back with LOCATION_PERMISSION_REQUEST_CODE. Updates
            // start only when this method is called again after the grant.
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION ),
                LOCATION_PERMISSION_REQUEST_CODE
            )
            return
        }
        //It requests location updates. Location callback method gets executed.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)


        // This is the last location the current fragment
        fusedLocationClient.lastLocation.addOnSuccessListener(activity!!,object : OnSuccessListener <Location>{
            override fun onSuccess(location: Location?) {
                // lastLocation can be null, for example right after location was switched on, so
                // the field is left untouched in that case.
                if (location != null) {
                    lastLocation = location
                    var loc = LatLng(location.latitude,location.longitude)
                    Log.i("LLLLL",getAddress(loc))
                }
            }
        })
    }

    // get Address form lage and lating
    @Suppress("SpellCheckingInspection")
    private fun getAddress(@Suppress("LocalVariableName") LatLng: LatLng ): String
    {
        context?.also {
            val geocoder = Geocoder(it)
            try {
                // Use to get the lating of places user and call back Address
                //Get the array of address
                val addresses = geocoder.getFromLocation(LatLng.latitude,LatLng.longitude,1)
                // Every part is cleared first, so a part missing from this result stays empty.
                if (addresses != null && addresses.isNotEmpty()) { //conditional check if there is a value call back -> Type String additional
                    val address = addresses[0]
                    addressno = ""; soi = ""; subdistrict = ""; district = ""; province = ""; zipcode = ""
                    if( address.subThoroughfare != null) {
                        addressno =  address.subThoroughfare
                    }
                    if( address.thoroughfare != null) {
                        soi =  address.thoroughfare
                    }
                    if( address.subLocality != null) {
                        subdistrict = address.subLocality
                        // Removes every occurrence of "เขต", matching case exactly, so only the
                        // bare name is kept.
                        subdistrict = subdistrict.replace("เขต","",false)
                    }
                    if( address.subAdminArea != null){
                        district = address.subAdminArea
                    }
                    if( address.adminArea != null ) {
                        province =  address.adminArea
                    }
                    if( address.postalCode != null) {
                        zipcode =  address.postalCode
                    }
                    //ถ้า district มีค่าว่าง จะทำการ ให้ของ district = subdistrict = สาระ
                    if (district.isEmpty() ||(district == "")) {
                        district = subdistrict
                    }
                    // The parts are joined with no separator, so "12", "A" and "B" give "12AB".
                    // Empty parts simply vanish from the result.
                    addressfull = addressno+soi+subdistrict+district+province+zipcode

                }
            }
            catch (e: IOException) {
                //handle exception here
                Log.e("MapsActivity", e.localizedMessage)
            }
        }
        // Also returns the earlier addressfull, or "", when context is null or nothing was found.
        return addressfull

    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
    }

    ///////////////////////////
    ///calling API Scanning///
    ////////////////////////////
    fun scan_api(result:String) {

        // Cuting the text by /

        var language = "ultima_life" // set refernce for language
        // Only element 1 of the "/"-split text is used as the campaign code, so "a/B12/c" sends
        // "B12". Text with no "/" yields one element and the method does nothing, with no request
        // and no toast.
        var cem_code_qr = result.split("/") // cuting code qr by string /
        if (cem_code_qr.size > 1 ) {
            var campaign_code = cem_code_qr[1]
            val instance = RetrofitManager.getInstance()
            val api = instance.getRetrofitWithoutCache().create(ApiService::class.java)
            val source  = "QR"  // Source for records but now just QR
            val call_source = "app"//  own name for records will set to their name
            var dateFormat = SimpleDateFormat("yyyy/MM/dd_HH:mm:ss") // set the format of date.
            val datetime = dateFormat.format(Date()); // data to string =
            Log.i("scan_param",UserManager.id+campaign_code+(if(isLocationInitialized()) { lastLocation.latitude.toString() } else "")+(if(isLocationInitialized()) { lastLocation.longitude.toString() } else "")+addressfull+source+addressno+soi+subdistrict+district+province+zipcode+datetime+call_source+UserManager.name)
            // The address fields sent here are whatever the last getAddress call left. They stay
            // empty if no geocode has succeeded yet.
            disposable.add(api.scanAPI(
                language,
                UserManager.id,
                campaign_code,
                (if(isLocationInitialized()) { lastLocation.latitude.toString() } else ""),
                (if(isLocationInitialized()) { lastLocation.longitude.toString() } else ""),
                addressfull,
                source,
                addressno,      // have address no, soi, subdistrict, district, province, zipcode.
                soi,        // have address no, soi, subdistrict, district, province, zipcode.
                subdistrict,        // have address no, soi, subdistrict, district, province, zipcode.
                district,       // have address no, soi, subdistrict, district, province, zipcode.
                province,        // have address no, soi, subdistrict, district, province, zipcode.
                zipcode,         // have address no, soi, subdistrict, district, province, zipcode.
                datetime,       // have date time
                call_source,        // have own_device_name
                UserManager.name
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                    {
                        if (it.error_code == ErrorStatusCode.OK) {
                            statusDisplay = "${it.data!!.status_display}"
                        }
                        else {
                            // The error code is shown to the user so that a server failure can be
                            // told apart from a network error, which shows "error".
                            statusDisplay= "Server problem please try after sometime (${it.error_code})."
                        }
                        Toast.makeText(activity,statusDisplay, Toast.LENGTH_LONG).show()
                    }
                    ,
                    {
                        it.printStackTrace()
                        Toast.makeText(activity,"error",Toast.LENGTH_LONG).show()
                    }
                ))
        }
    }
}
