/*
 * Gives activities shared helpers: a logo title in the action bar, one progress dialog at a time,
 * toasts, a share chooser and keyboard hiding. It implements the navigator interface so that
 * BaseFragment can cast its host to that interface in onAttach and reach these helpers.
 */
package com.eldevan.brandmarket.common

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.modules.main.WillingMainNavigator

open class BaseActivity : AppCompatActivity(), WillingMainNavigator {

    protected var progressDialog: ProgressDialog? = null

    override fun openItemNavigation(position: Int){

    }

    override fun openProfile(id: String) {

    }

    /**
     * Needs a support action bar, since each !! throws if there is none; the image view then
     * becomes the custom view shown in place of the text title.
     */
    fun setTitle() {
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        val titleView = ImageView(this)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        titleView.layoutParams = lp
        titleView.setImageResource(R.mipmap.nav_title)
        supportActionBar!!.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar!!.customView = titleView
    }

    /**
     * Dismissing the previous dialog first keeps at most one on screen; the activity title becomes
     * the dialog title.
     */
    fun showProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog.show(this, title, getString(R.string.loading_message_progress))
    }

    protected fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun shareSystem(url:String){
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        sendIntent.type = "text/plain"
        // With a null chooser title the system supplies its own heading.
        startActivity(Intent.createChooser(sendIntent, null))
    }

    override fun showToastMessage(res: String) {
        Toast.makeText(this,res, Toast.LENGTH_SHORT).show()
    }

    override fun showToastMessage(res: Int) {
        Toast.makeText(this,res, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only the window token of the given view is used, so any view in the same window works.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService((Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


}
