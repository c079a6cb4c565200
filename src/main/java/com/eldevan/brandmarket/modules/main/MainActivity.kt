/*
 * Serves as the app's main screen, a bottom-navigation shell whose tabs each swap a new fragment
 * into main_content_frame through replaceFragment. For a logged-in user it also sends the device
 * location once per visible session. onResume calls initLocation and then createLocationRequest,
 * and a successful settings check calls startLocationUpdates. That method reads the last known
 * location, turns it into text with getAddress and posts latitude, longitude, address and
 * Constant.FCM_TOKEN through ApiService. The isSendLocation flag is cleared when sending starts
 * and set again in onStop, and scan results from onActivityResult are passed on to moreFragment.
 */
package com.eldevan.brandmarket.modules.main

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.util.Log

import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.appendix.Constant
import com.eldevan.brandmarket.common.BaseActivity
import com.eldevan.brandmarket.fit.FitnessData
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.home.HomeFragment
import com.eldevan.brandmarket.modules.map.PartnerFragment
import com.eldevan.brandmarket.modules.more.MoreFragment
import com.eldevan.brandmarket.modules.product.ProductFragment
import com.eldevan.brandmarket.modules.profile.ProfileFragment
import com.eldevan.brandmarket.modules.scan.ScanActivity
import com.eldevan.brandmarket.modules.scan.ScanFragment
import com.eldevan.brandmarket.service.ApiService
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.unity3d.player.UnityPlayerNativeActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main.*

import java.io.IOException

class MainActivity : BaseActivity() {

    /**
     * Each branch sets the header text, builds a fresh fragment instance and returns true so the
     * bar shows the item as selected. Any other id falls through to false and the selection is not
     * shown.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                message.setText(R.string.title_home)
                replaceFragment(HomeFragment.newInstance("TEST1","TEST2"))
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_map -> {
                message.setText(R.string.title_map)
                replaceFragment(PartnerFragment.newInstance("TEST1","TEST2"))
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_product -> {
                message.setText(R.string.title_product)
                replaceFragment(ProductFragment.newInstance("TEST1","TEST2"))
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_scan -> {
                message.setText(R.string.title_scan)
                replaceFragment(ScanFragment.newInstance("TEST1","TEST2"))
                return@OnNavigationItemSelectedListener true
            }

            // Only this branch keeps its fragment in a field, because onActivityResult needs it to
            // forward scan results.
            R.id.navigation_me -> {
                message.setText(R.string.title_profile)
                moreFragment = MoreFragment.newInstance("TEST1","TEST2")
                replaceFragment(moreFragment)

                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }
    /**
     * Left unset until the me tab is first chosen, so every reader must check isInitialized first,
     * as onActivityResult does.
     */
    lateinit var moreFragment: MoreFragment
    var profileFragment = ProfileFragment.newInstance("TEST1","TEST2")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        super.setTitle()
        // After recreation the fragment manager restores the shown fragment by itself. Committing
        // home again here would replace whichever tab was restored.
        if (savedInstanceState == null) {
            replaceFragment(HomeFragment.newInstance("TEST1","TEST2"))
        }

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        navigation.setItemIconTintList(null);
        BottomNavigationViewHelper.removeShiftMode(navigation)

        // The diagonal is width and height converted to inches by pixels per inch. For example,
        // 1080x1920 at 480 dpi gives 2.25 and 4 inches, so sqrt(21.06) ≈ 4.59, below 6.5, and the
        // image keeps its layout size.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        val yInches = metrics.heightPixels / metrics.ydpi
        val xInches = metrics.widthPixels / metrics.xdpi
        val diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches.toDouble())

        // Enlarge the profile image on large screens
        if (diagonalInches >= 6.5) {
            // LayoutParams sizes are in pixels, so 160 means 160 px whatever the density.
            val imgprofileLayoutParams = img_profile.layoutParams
            imgprofileLayoutParams.width = 160
            imgprofileLayoutParams.height = 160
            img_profile.layoutParams = imgprofileLayoutParams
        }


        fab.setOnClickListener {
            // The shared Constant.ANATOMY_FIRST_OPEN flag is cleared on the first click, which
            // opens UnityPlayerNativeActivity with FLAG_ACTIVITY_CLEAR_TOP. Later clicks call the
            // base class onBackPressed instead.
            if (Constant.ANATOMY_FIRST_OPEN) {
                Constant.ANATOMY_FIRST_OPEN = false
                val intent = Intent(this@MainActivity, UnityPlayerNativeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                this@MainActivity.startActivity(intent)
            } else {
                super.onBackPressed()
            }
        }

        if (UserManager.isLogin()) {
            val intent = Intent(this@MainActivity, FitnessData::class.java)
        }
    }

    /**
     * commit schedules the swap to run later rather than at once. The transaction is not added to
     * the back stack, so Back does not return to the previous tab.
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_content_frame, fragment)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_SCANNED carries the scan text in the "ScanResult" extra and passes it to
        // moreFragment while it is the shown tab; the Scan tab takes its own result.
        if(resultCode == ScanActivity.RESULT_SCANNED && ::moreFragment.isInitialized && moreFragment.isAdded)
        {
            // With null data, str is null and toString() hands the text "null" to scan_api.
            val str = data?.getStringExtra("ScanResult");
            moreFragment.scan_api(str.toString())
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////                                    Location
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    internal lateinit var fusedLocationClient: FusedLocationProviderClient
    internal lateinit var locationCallback: LocationCallback
    internal lateinit var locationRequest: LocationRequest
    internal var locationUpdateState = false

    /**
     * Written both by the update callback and by the last-known-location listener, whichever
     * delivers last.
     */
    internal lateinit var lastLocation: Location
    val isLocationInitialized: Boolean
        get() = ::lastLocation.isInitialized

    /**
     * Starts true, so the first onResume with a logged-in user sends a location.
     */
    private var isSendLocation:Boolean = true

    override fun onResume() {
        super.onResume()
        // When nobody is logged in the flag stays true, so a later resume after login still sends.
        if(isSendLocation && UserManager.isLogin()){
            isSendLocation = false
            initLocation()
            createLocationRequest()
        }
    }

    override fun onStop() {
        super.onStop()
        // Re-arming in onStop makes the next onResume after the activity was hidden send a fresh
        // location, with a new callback, so this one's updates stop here.
        isSendLocation = true
        // locationCallback is only set once initLocation has run, which happens only for a
        // logged-in user. The guard keeps removeLocationUpdates from touching an unset field.
        if (::locationCallback.isInitialized) fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    protected fun initLocation(){
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The callback only stores the newest fix. Sending happens solely from the
        // last-known-location listener in startLocationUpdates.
        locationCallback = object : LocationCallback(){
            override fun onLocationResult(p0: LocationResult) {
                super.onLocationResult(p0)
                lastLocation = p0.lastLocation
            }
        }
    }

    protected fun createLocationRequest(){
        // Asks for high-accuracy fixes about every 10000 ms, and accepts them at most every 5000
        // ms. The settings check resolves asynchronously through the listeners below.
        locationRequest = LocationRequest()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())

        // Updates start only after the device's location settings satisfy the request.
        task.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(p0: LocationSettingsResponse?) {
                locationUpdateState = true
                startLocationUpdates()
            }
        })
        // On failure no updates start. isSendLocation is already false, so nothing retries until
        // onStop sets it again.
        task.addOnFailureListener(object : OnFailureListener{
            override fun onFailure(p0: Exception) {
                var ae: Boolean = false
                if(p0 is ResolvableApiException){
                    ae = true
                }
            }
        })
    }

    protected fun startLocationUpdates(){
        if(applicationContext != null)
        {
            val ctx: Context = applicationContext
            // Without the permission it is requested (LOCATION_REQUEST_CODE) and
            // this pass returns before any update request, so nothing is sent.
            if(ActivityCompat.checkSelfPermission(ctx,android.Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
                // The permission answer does not re-enter this method, and isSendLocation stays
                // false. Sending is tried again only after the activity stops and resumes.
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),Constant.LOCATION_REQUEST_CODE)
                return
            }
            // A null looper makes the client deliver callbacks on the calling thread's looper,
            // here the main thread.
            fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback,null)

            // Passing the activity scopes this listener to it, so it is removed when the activity
            // stops.
            fusedLocationClient.lastLocation
                .addOnSuccessListener(this, object : OnSuccessListener<Location> {
                    override fun onSuccess(loc: Location?) {

                        if (loc != null) {
                            lastLocation = loc

                            val current = LatLng(loc.latitude, loc.longitude)
                            // lastLocation was assigned just above, so isLocationInitialized is
                            // true and both strings hold coordinates.
                            val lat = if(isLocationInitialized) lastLocation.latitude.toString() else ""
                            val lng = if(isLocationInitialized) lastLocation.longitude.toString() else ""
                            // The geocoder lookup runs synchronously inside this listener, before
                            // the request is built.
                            val addr = getAddress(current)

                            Log.i("lat",lat)
                            Log.i("lng",lng)
                            Log.i("Location",addr)

                            // Updates stop once a location is about to be sent. If the last known
                            // location is null, the update request keeps running until onStop
                            // removes it.
                            fusedLocationClient.removeLocationUpdates(locationCallback)
                            val apiService = RetrofitManager.getInstance().getRetrofitWithoutCacheBrain().create(ApiService::class.java)
                            val observable = apiService.sentLocationServer(lat,lng,addr,Constant.FCM_TOKEN)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                            // The server's reply is only logged, and neither success nor error
                            // changes any field here.
                            CompositeDisposable().add(observable.subscribe({ response ->
                                Log.i("Location","send location success")
                            },{error ->
                                Log.i("error",error.message) }))
                        }
                    }
                })
        }
    }

    /**
     * These fields keep their values across calls; each geocoder result clears them first, so a
     * part missing from it stays empty.
     */
    var addressfull: String = ""
    var addressno: String = ""
    var soi: String = ""
    var subdistrict: String = ""
    var district: String = ""
    var province: String = ""
    var zipcode: String = ""
    /**
     * Returns addressfull. When the geocoder yields no result or throws IOException, the previous
     * call's text comes back, or an empty string on the first call.
     */
    private fun getAddress(latLng: LatLng): String {

        var addresses: List<Address> ?= null
        if (applicationContext != null) {
            val geocoder = Geocoder(applicationContext)
            try {
                // Asks for at most one result, and only addresses[0] is used.
                addresses = geocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    1
                )

                if (addresses != null && !addresses.isEmpty()) {
                    val address = addresses[0]
                    addressno = ""; soi = ""; subdistrict = ""; district = ""; province = ""; zipcode = ""
                    if (address.subThoroughfare != null) {
                        addressno = address.subThoroughfare
                    }
                    if (address.thoroughfare != null) {
                        soi = address.thoroughfare
                    }
                    if (address.subLocality != null) {
                        subdistrict = address.subLocality
                        // Removes every occurrence of that literal from the sub-locality text.
                        subdistrict = subdistrict.replace("เขต", "")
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

                    // When subAdminArea is missing, district copies subdistrict. A sub-locality X
                    // then appears twice in addressfull.
                    if (district.isEmpty() || district == "") {
                        district = subdistrict
                    }

                    // The parts are joined with no separator. Number 12, street Main Rd and
                    // zipcode 10110 run together as "12Main Rd…10110".
                    addressfull =
                        addressno + soi + subdistrict + district + province + zipcode
                }

            } catch (ioException: IOException) {
                // Only logged. The fields keep their previous values, so the return falls back as
                // described above.
                Log.e("MapsActivity", ioException.getLocalizedMessage());
            }
        }
        return addressfull
    }

}
