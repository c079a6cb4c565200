/*
 * Inflates a layout holding a WebView, enables JavaScript and loads the URL from the
 * product_page_url string resource each time the view is created. BaseFragment's hideNav is called
 * first.
 */
package com.eldevan.brandmarket.modules.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.common.BaseFragment
import kotlinx.android.synthetic.main.fragment_product.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The product page of the web server, shown in a WebView as the Home tab shows its page.
 */
class ProductFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        hideNav()
        val viewRoot = inflater.inflate(R.layout.fragment_product, container, false)
        viewRoot.webview.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        viewRoot.webview.webViewClient = WebViewClient()
        viewRoot.webview.loadUrl(getString(R.string.product_page_url))
        return viewRoot
    }

    /**
     * The arguments go into a Bundle under ARG_PARAM1 and ARG_PARAM2, so they survive recreation.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProductFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
