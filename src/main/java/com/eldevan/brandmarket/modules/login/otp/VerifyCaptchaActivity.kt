/*
 * Shows a code picked on the device and waits for the user to type six characters into otp_et.
 * When the input matches the code, it saves the passed-in user, logs in with that user's stored
 * credentials, then sends the push token, and opens the main screen however those requests end.
 * The text watcher set up in onCreate starts getSessionIDFromServer, which leads to
 * sendFCMtoServer. Both requests run on the IO scheduler and report back on the main thread. The
 * listeners and callbacks share the current code and the user model, and both requests are held in
 * one CompositeDisposable that is cleared in onDestroy.
 */
package com.eldevan.brandmarket.modules.login.otp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.appendix.Constant
import com.eldevan.brandmarket.common.BaseActivity
import com.eldevan.brandmarket.dao.login.UserModel
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.dao.login.SentFcmRequest
import com.eldevan.brandmarket.modules.dao.otp.RequestOtpResponse
import com.eldevan.brandmarket.modules.main.MainActivity
import com.eldevan.brandmarket.service.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_verify_captcha.*

class VerifyCaptchaActivity : BaseActivity() {

    private var mobileTel: String = ""
    var otpId: String = ""
    // The typed text must equal this exactly. Drawing a new code replaces it, so an earlier code
    // stops matching.
    var captchaText = ""
    // Holds both network subscriptions so onDestroy can dispose them together.
    private val disposables = CompositeDisposable()
    private var userModel: UserModel = UserModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_captcha)
        initInstance()
        initTextWatcher()
    }

    // Picks one entry uniformly from a fixed list of twenty six-character strings. Nothing
    // excludes the current code, so the same one can be drawn twice in a row.
    fun random(): String {
        return arrayOf(
                "gs4mG2",
                "SpBdfa",
                "8Qe9wb",
                "MsFzf7",
                "MkBSmc",
                "5dugsm",
                "sTr4Yr",
                "8cvU2E",
                "WMC7Qz",
                "tvWKkJ",
                "fb5mmT",
                "KdFFkH",
                "j74nKh",
                "wKYqse",
                "sAkKCN",
                "6SCXqU",
                "R86kts",
                "Whfhza",
                "CzEHFw",
                "GC5uS6"
        ).random()
    }



    private fun requestOtpSuccess(result: RequestOtpResponse) {
        otpId = result.token_otp.toString()
    }

    private fun onBack() {
        super.onBackPressed()
    }


    // Clearing the task and starting a new one leaves the main screen as the only activity, so
    // Back cannot return here.
    private fun verifyOtpSuccess() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun initInstance() {
        // The user extra is required. If it is missing or is not a UserModel, the cast yields null
        // and the !! throws during onCreate.
        userModel = (intent.getSerializableExtra("user") as? UserModel)!!
        mobileTel = intent.getStringExtra("mobile") ?: ""
        captchaText = random()
        otp_title_tv.setText(captchaText)
        back_iv.setOnClickListener {
            onBack()
        }
        // Draws a new code but leaves otp_et as it is. Text already typed is checked again only
        // when it next changes.
        request_again.setOnClickListener {
            captchaText = random()
            otp_title_tv.setText(captchaText)
        }
        change_mobile_number.setOnClickListener {
            onBack()
        }
    }

    /**
     * Initialize TextWatcher
     */
    private fun initTextWatcher() {
        otp_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The check runs only when the field holds exactly six characters, the length of
                // every code. For example, the sixth matching character starts login, while a
                // fifth or a seventh does nothing.
                if (otp_et.text.length == 6) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // currentFocus!! throws if no view has focus at this moment.
                    imm.hideSoftInputFromWindow(
                        currentFocus!!.windowToken,
                        0
                    )

                    // The comparison is case-sensitive, so typing the right letters with the wrong
                    // case shows the invalid toast.
                    if (otp_et.text.toString() == captchaText){
                        if (userModel != null) {
                            // The user is stored before the login request, so UserManager holds it
                            // whatever that request returns.
                            onSaveUserManagerData(userModel)
                            getSessionIDFromServer()
                        }
                    }else {
                        showInvalidCaptcha()
                    }


                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    private fun showInvalidCaptcha() {
        Toast.makeText(this, "รหัส Captcha ไม่ถูกต้อง",Toast.LENGTH_LONG).show()
    }
    fun getSessionIDFromServer() {
        val retrofitManager =
            RetrofitManager.getInstance()
        val apiInterface: ApiService =
            retrofitManager.retrofitWithoutCacheBrain.create(
                ApiService::class.java
            )
        // Sends the user's mcode and ps fields. Either !! throws if that field is null.
        val call = apiInterface.postLogin(
            userModel.mcode!!,
            userModel.ps!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // On success the flow continues with the push-token request. On error it skips that
        // request and opens the main screen directly.
        disposables.add(call.subscribe(Consumer { resultResponse ->

            sendFCMtoServer()

        }, Consumer { error ->
            verifyOtpSuccess()

        }))
    }
    //Firebase
    //FCM
    fun sendFCMtoServer() {
        val sentFcmRequest =
            SentFcmRequest()
        sentFcmRequest.fcm_token = Constant.FCM_TOKEN
        sentFcmRequest.device = "2"
        val retrofitManager =
            RetrofitManager.getInstance()
        val apiInterface: ApiService =
            retrofitManager.retrofitWithoutCacheBrain.create(
                ApiService::class.java
            )
        // The !! throws if Constant.FCM_TOKEN is null at this point.
        val call = apiInterface.sentFcmServer(
            sentFcmRequest.fcm_token!!, sentFcmRequest.device!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Success and failure both open the main screen, and success also logs the returned token
        // and type.
        disposables.add(
            call.subscribe(
                { resultResponse ->
                    Log.d(
                        "FCM",
                        "sent fcm : " + resultResponse.token
                                + " >> " + resultResponse.type
                    )
                    verifyOtpSuccess()
                }
            ) { throwable ->
                verifyOtpSuccess()
            }
        )
    }
    private fun onSaveUserManagerData(userData: UserModel) {
        UserManager.setUserData(userData)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes any request still pending, so its callback cannot start the main
        // screen after this activity is gone.
        disposables.clear()
    }
}
