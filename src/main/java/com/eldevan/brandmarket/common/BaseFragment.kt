/*
 * Forwards toasts, profile opening and sharing to the host activity through the navigator
 * interface, and shows or hides the host's action bar.
 */
package com.eldevan.brandmarket.common

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import com.eldevan.brandmarket.modules.login.LoginActivity
import com.eldevan.brandmarket.modules.main.WillingMainNavigator

open class BaseFragment : Fragment() {

    var mCallback: WillingMainNavigator? = null

    /**
     * If the host does not implement the navigator, the cast fails, the error is only printed and
     * mCallback is left unset, so every forwarding helper below does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mCallback = context as WillingMainNavigator
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no calls reach the host after the fragment detaches.
        mCallback = null
    }

    fun showToastMessage(message: String) {
        mCallback?.showToastMessage(message)
    }

    // show toast
    fun showToastMessage(message: Int) {
        mCallback?.showToastMessage(message)
    }

    fun openProfileActivity(id:String) {
        mCallback?.openProfile(id)
    }

    fun share(url:String) {
        mCallback?.shareSystem(url)
    }

    fun showNav() {
        // Only a BaseActivity host is touched; the cast is sound because BaseActivity extends
        // AppCompatActivity.
        if (activity is BaseActivity) {
            val supportActionBar = (activity as AppCompatActivity).supportActionBar
            supportActionBar?.show()
        }
    }

    fun hideNav() {
        if (activity is BaseActivity) {
            val supportActionBar = (activity as AppCompatActivity).supportActionBar
            supportActionBar?.hide()
        }
    }

    protected fun startLoginActivity() {
        startActivity(Intent(activity, LoginActivity::class.java))
    }

}
