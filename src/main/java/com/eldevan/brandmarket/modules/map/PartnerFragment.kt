/*
 * Asks the fused location provider for the last known location when the view is created and, if
 * there is one, queries the web server for nearby shops on an IO thread, then lists them in
 * shop_list on the main thread. Each request is held in a CompositeDisposable that is cleared with
 * the view, so a late response does not reach a destroyed view.
 */
package com.eldevan.brandmarket.modules.map

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.common.BaseFragment
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.service.ApiService
import com.google.android.gms.location.LocationServices
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_partner.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The partner shops near the current location, from api_nearby.jsp, nearest first as the server
 * sends them.
 */
class PartnerFragment : BaseFragment() {

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        hideNav()
        // lastLocation can be null when no fix is cached; then nothing is loaded and the list
        // stays empty.
        LocationServices.getFusedLocationProviderClient(activity!!).lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) loadNearby(location)
        }
        return inflater.inflate(R.layout.fragment_partner, container, false)
    }

    private fun loadNearby(location: Location) {
        val api = RetrofitManager.getInstance().retrofitWithoutCache.create(ApiService::class.java)
        // Coordinates go as Double.toString text, so a latitude of 13.75 is sent as "13.75".
        disposables.add(api.NearbyAPI("Daiato", location.latitude.toString(), location.longitude.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val rows = response.data?.shopList.orEmpty().map { "${it.name} (${it.distance} km)\n${it.desc}" }
                    // Each row reads "name (1.2 km)" with desc on a second line; a null data or
                    // shopList gives an empty list, and view?. skips the update once the view is
                    // gone.
                    view?.shop_list?.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, rows)
                }, { error ->
                    error.printStackTrace()
                    // Failures go to the log, and the user sees only a generic toast.
                    showToastMessage("error")
                }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes pending calls but keeps the container usable, so a recreated view can add
        // new requests.
        disposables.clear()
    }

    /**
     * Stores the two strings under ARG_PARAM1 and ARG_PARAM2 in the arguments bundle, which
     * Android keeps when it recreates the fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                PartnerFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
