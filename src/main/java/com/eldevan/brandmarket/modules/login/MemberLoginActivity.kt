/*
 * Collects a member code, password and phone number, checks them against the third-party member
 * API, and on success sends the built user profile to the OTP verification screen. The login
 * button pads the code, shows a progress dialog and starts an RxJava call on the IO scheduler.
 * Results come back on the main thread, where the dialog is dismissed on both outcomes.
 * Subscriptions live in a CompositeDisposable that is cleared in onDestroy. The close button opens
 * MainActivity as a fresh task.
 */
package com.eldevan.brandmarket.modules.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.widget.Toast

import com.facebook.CallbackManager
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.appendix.ErrorStatusCode
import com.eldevan.brandmarket.common.BaseActivity
import com.eldevan.brandmarket.dao.login.UserModel
import com.eldevan.brandmarket.manager.ContexterManager
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.login.otp.VerifyCaptchaActivity
import com.eldevan.brandmarket.modules.main.MainActivity
import com.eldevan.brandmarket.service.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_member_login.*

class MemberLoginActivity : BaseActivity() {

    private var callbackManager: CallbackManager? = null
    var mSelected: String? = null
    var userType : USERTYPE = USERTYPE.Normalperson

    private fun openMainActivity() {
        if (UserManager.isLogin()) {
            startMainActivity()
        }
    }

    // Holds every login subscription so that onDestroy can cancel them together.
    private val disposables = CompositeDisposable()




    private val REQUEST_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the application context to the shared manager before any layout or API work.
        ContexterManager.getInstance().applicationContext = applicationContext
        setContentView(R.layout.activity_member_login)
        setSupportActionBar(toolbar)
        close_button.setOnClickListener {
            startMainActivity()
        }
        back_iv.setOnClickListener {
            onBack()
        }
        member_button.setOnClickListener {
            // All three fields must be non-empty. Otherwise only a long toast is shown and no
            // request is made.
            if(!TextUtils.isEmpty(user_tx.text.toString()) && !TextUtils.isEmpty(pass_tx.text.toString())&& !TextUtils.isEmpty(phone_et.text.toString())) {
                // Member codes are left-padded with zeros to 7 digits
                var memberCode = user_tx.text.toString()
                // For example, "4521" gives index 3, so three zeros are prepended to make
                // "0004521". Codes of seven or more characters pass through unchanged.
                if(memberCode.length<7){
                    var index = 7 - memberCode.length
                    for(i in 1..index){
                        memberCode = "0"+memberCode
                    }
                }
                // The dialog is shown here and dismissed as the first step of both subscribe
                // callbacks.
                showProgressDialog()
            memberLoginWithApi(memberCode, pass_tx.text.toString())
            }else{
                Toast.makeText(this ,"กรุณากรอกข้อมูลให้ครบถ้วน" , Toast.LENGTH_LONG).show()
            }
        }


    }



    private val uType = arrayOf("เจ้าของร้าน", "ตัวแทนขาย", "บุคคลทั่วไป")


    private fun alertPopup() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("เลือกประเภทสมาชิกของท่าน")
        // An initial index of -1 leaves no item checked, so mSelected keeps its previous value
        // until the user taps an item.
        builder.setSingleChoiceItems(uType, -1) { dialogInterface, indexSelected ->
            mSelected = uType[indexSelected]
        }
        // Positions 0, 1 and 2 map to Shopkeeper, Salesperson and Normalperson. A null or
        // unmatched selection falls back to Normalperson.
        builder.setPositiveButton("ยืนยัน") { dialog, which ->
            if (mSelected == uType[0]) {
                 userType = USERTYPE.Shopkeeper
            }else if(mSelected  == uType[1]){
                 userType = USERTYPE.Salesperson
            }else if(mSelected  == uType[2]){
                 userType = USERTYPE.Normalperson
            }else{
                 userType = USERTYPE.Normalperson
            }
            dialog.dismiss()
        }
        val dialog = builder.create()
        builder.show()

    }

    private fun memberLoginWithApi(user: String, pass: String) {

        // Requests run on the IO scheduler and deliver to the main thread, so both callbacks can
        // use toasts and views.
        val api = RetrofitManager.getInstance().retrofitWithoutCacheThirdparty.create(ApiService::class.java)
        val obs = api.authMember("YOUR_ACTIVE_USER", "YOUR_ACTIVE_PASS", user, pass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        disposables.add(obs.subscribe(Consumer {
            dismissProgressDialog()
            // Success needs both the numeric status code and the status text to match. Any other
            // reply shows the server's message.
            if (it.status_code == ErrorStatusCode.OK && it.status == "SUCCESS") {
                 val user = UserModel()
                 // Success replies must carry data, because each field is read through !!.
                 user.exp_date = it.data!!.exp_date
                 user.mcode = it.data!!.mcode
                 user.name_t = it.data!!.name_t
                 user.user_profile = it.data!!.profile_img
                 user.mobile = it.data!!.mobile
                 user.sp_code = it.data!!.sp_code
                 user.sp_name = it.data!!.sp_name
                 user.upa_code = it.data!!.upa_code
                 user.upa_name = it.data!!.upa_name
                 // The password the user typed is kept on the model that goes to the OTP screen.
                 user.ps = pass
                 goToOTPActivity(user)
            } else {
                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()

            }

        }, Consumer {
            // Network and parsing failures arrive here and show a generic toast.
            dismissProgressDialog()
            it.printStackTrace()
            Toast.makeText(this, "error", Toast.LENGTH_LONG).show()
        }))
    }

    private fun onSaveUserManagerData(userModel: UserModel?) {
        UserManager.setUserData(userModel)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }


    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task leaves MainActivity as the only activity, so pressing back does not
        // return to login.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)

    }

    private fun goToOTPActivity(user:UserModel?){
       // Navigation happens only when a user model exists and the phone field still has text.
       // Otherwise nothing happens.
       if(user!=null && phone_et.text.toString().length>0){
        val intent = Intent(this, VerifyCaptchaActivity::class.java)
        // The extra keys "mobile" and "user" must match the keys the receiving activity looks up.
        intent.putExtra("mobile", phone_et.text.toString())
        intent.putExtra("user", user)
        startActivity(intent)
       }


    }
    private  fun onBack(){
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes pending requests, so their callbacks cannot run against a destroyed
        // activity.
        disposables.clear()
    }
}
