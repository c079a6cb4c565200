/*
 * Shows the home page inside a WebView with DOM storage and JavaScript turned on, and sends the
 * user to login when navigation reaches a URL containing blank.html. onCreate reads the two
 * optional string arguments that newInstance packs into the bundle. onCreateView hides navigation,
 * sets up the WebView client and starts the load. The loading animation is paused and hidden when
 * a page finishes loading.
 */
package com.eldevan.brandmarket.modules.home

import android.app.AlertDialog
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.common.BaseFragment
import kotlinx.android.synthetic.main.fragment_home.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class HomeFragment : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are absent when the fragment is built without newInstance, which leaves both
        // params null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        hideNav()


        val viewRoot = inflater.inflate(R.layout.fragment_home, container, false)

        viewRoot.webview.settings.domStorageEnabled = true
        viewRoot.webview.settings.javaScriptEnabled = true
        viewRoot.webview.webViewClient = object :WebViewClient(){

            // Delegates to the string overload. Returning true stops the WebView from loading the
            // URL itself.
            override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(request.url.toString())
            }
            // A page ending up on blank.html means the session needs a login
            private fun shouldOverrideUrlLoading(url :String):Boolean{
                // This is a substring match, so blank.html anywhere in the URL, including the
                // query, triggers the login redirect.
                if (url.contains("blank.html")) {
                  goLogin()
                    return true
                } else {

                    return false
                }
            }

            // Runs after every finished page, including later navigations, and hideLoading only
            // acts while the animation view exists.
            override fun onPageFinished(view: WebView, url: String) {
                hideLoading()
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling aborts the load on any certificate error, so such pages are never
                // shown.
                handler.cancel()
            }
        }
        // The load starts only after the client is set, so its callbacks also cover the first
        // page.
        viewRoot.webview.loadUrl(getString(R.string.home_page_url))
        return viewRoot
    }

    fun goLogin(){
        super.startLoginActivity()
    }

    fun showLoading(){
        // view is null before onCreateView returns and after the view is destroyed, which is why
        // both loading methods check it first.
        if(view?.loading_screen_lottie!=null) {
            view?.loading_screen_lottie!!.scale = 0.5f
            view?.loading_screen_lottie!!.playAnimation()

        }
    }
    fun hideLoading(){
        if(view?.loading_screen_lottie!=null){
            view?.loading_screen_lottie!!.pauseAnimation()
            view?.loading_screen_lottie!!.visibility = View.GONE
        }


    }
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                HomeFragment().apply {
                    // Stores both params under the same keys that onCreate reads back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
