/*
 * Presents the login screen and sends the user on to MainActivity in one of four ways: directly
 * when already logged in, by closing, as a guest, or after a social sign-in with Facebook or LINE;
 * a separate screen handles member login. Both social flows fill a LoginBodyModel and send it
 * through the same loginFacebook call on an IO thread, observed on the main thread. On an OK or
 * duplicate-user code, they store a UserModel in UserManager and restart MainActivity as a fresh
 * task. All subscriptions live in one CompositeDisposable, which is cleared in onDestroy. On
 * start, the screen also fetches the Firebase instance token and, on Android O and later, creates
 * a notification channel with a custom sound.
 */
package com.eldevan.brandmarket.modules.login

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Toast
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.appendix.Constant
import com.eldevan.brandmarket.appendix.ErrorStatusCode
import com.eldevan.brandmarket.common.BaseActivity
import com.eldevan.brandmarket.dao.MemberModel
import com.eldevan.brandmarket.dao.facebook.FacebookLogin
import com.eldevan.brandmarket.dao.login.LoginBodyModel
import com.eldevan.brandmarket.dao.login.UserModel
import com.eldevan.brandmarket.manager.ContexterManager
import com.eldevan.brandmarket.manager.GsonConstant
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.dao.BaseResultThirdparty
import com.eldevan.brandmarket.modules.login.otp.VerifyCaptchaActivity
import com.eldevan.brandmarket.modules.main.MainActivity
import com.eldevan.brandmarket.service.ApiService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class LoginActivity : BaseActivity(){

    /**
     * Stays null until the Facebook button is first tapped, so onActivityResult forwards nothing
     * to Facebook before then; each tap replaces it with a new manager.
     */
    var callbackManager: CallbackManager? = null

    /**
     * Holds the label last picked in the type dialog; it is compared by value against the uType
     * entries to choose userType.
     */
    var mSelected: String? = null
    /**
     * Its toString is saved as user_type after a successful social login, so it stays Normalperson
     * unless the type dialog was confirmed with another choice first.
     */
    var userType = USERTYPE.Normalperson
    private val disposables = CompositeDisposable()
    /**
     * The order matters: alertPopup maps index 0 to Shopkeeper, 1 to Salesperson and 2 to
     * Normalperson.
     */
    private val uType = arrayOf("เจ้าของร้าน", "ตัวแทนขาย", "บุคคลทั่วไป")

    /**
     * Marks the LINE login result in onActivityResult; Facebook results are recognised by its
     * CallbackManager instead.
     */
    private val REQUEST_CODE = 1

    /**
     * Because startMainActivity clears the task, a logged-in user never stays on this screen.
     */
    private fun openMainActivity(){
        if(UserManager.isLogin()){
            startMainActivity()
        }
    }

    private fun alertPopup(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("เลือกประเภทสมาชิกของท่าน")
        // The checked index -1 preselects nothing, so confirming without a pick leaves mSelected
        // unchanged and, if it is still null, the else branch gives Normalperson.
        builder.setSingleChoiceItems(uType, -1) { _, i -> mSelected = uType[i] }
        builder.setPositiveButton("ยืนยัน") { dialog, _ ->
            if ((mSelected == uType[0])) {
                userType = USERTYPE.Shopkeeper
            } else if ((mSelected == uType[1])) {
                userType = USERTYPE.Salesperson
            } else if ((mSelected == uType[2])) {
                userType = USERTYPE.Normalperson
            }else{
                userType = USERTYPE.Normalperson
            }
            dialog.dismiss()
        }

        builder.create()
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContexterManager.getInstance().applicationContext = applicationContext
        setContentView(R.layout.activity_login)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // onCreate keeps going after this call, so the token fetch, channel setup and button
        // listeners still run even when MainActivity is being launched.
        openMainActivity()
        getNotificationToken()
        setupSoundNotification()
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        // This uses a plain intent rather than startMainActivity, so the login screen stays in the
        // back stack.
        fab.setOnClickListener {
            val myIntent = Intent(this, MainActivity::class.java)
            this.startActivity(myIntent)
        }

        // close this page
        findViewById<View>(R.id.close_button).setOnClickListener{
            startMainActivity()
        }

        // member button
        findViewById<View>(R.id.member_button).setOnClickListener{
            goToMemberLoginActivity()
        }

        // guest button
        findViewById<View>(R.id.guest_button).setOnClickListener{
            // Each tap makes a new random id, kept only in Constant.guest_id; nothing is written
            // to UserManager.
            val guestId = UUID.randomUUID().toString()
            Constant.guest_id = guestId
            startMainActivity()
        }
        // facebook login button
        findViewById<View>(R.id.login_button).setOnClickListener {
            // The manager is attached to the LoginManager singleton by registerCallback;
            // Facebook's result arrives later through onActivityResult, which forwards it here.
            callbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))

            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<com.facebook.login.LoginResult> {
                override fun onSuccess(loginResult: com.facebook.login.LoginResult) {
                    Log.d("MainActivity", "Facebook token received.")
                    // After Facebook hands back a token, a Graph "me" request fetches the fields
                    // set below; the profile goes on to loginWithApi only when a JSON object came
                    // back.
                    val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, response ->
                        if (jsonObject != null) {
                            val obj = GsonConstant.getInstance().gsonBuilder.create().fromJson(jsonObject.toString(), FacebookLogin::class.java)
                            // The current access token is sent, or an empty string if it has no
                            // token.
                            loginWithApi(obj!!, AccessToken.getCurrentAccessToken().token?:"")
                        }
                    }
                    val parameters = Bundle()
                    // picture.type(large) puts the picture URL into the response, and loginWithApi
                    // reads it as picture.facebookPicture.url.
                    parameters.putString("fields", "email,name,first_name,last_name,picture.type(large)")
                    request.parameters = parameters
                    request.executeAsync()
                }

                // Cancel and error only log, so the user stays on this screen.
                override fun onCancel() {
                    Log.d("MainActivity", "Facebook onCancel.")
                }

                override fun onError(error: FacebookException) {
                    Log.d("MainActivity", "Facebook onError.")
                }
            })
        }

        // line-login-sdk
        findViewById<View>(R.id.btn_login_line).setOnClickListener{
            try {
                val loginIntent = LineLoginApi.getLoginIntent(this, Constant.LINE_CHANNEL_ID)
                startActivityForResult(loginIntent, REQUEST_CODE)
            } catch (e: Exception) {
                Log.e("ERROR", e.toString())
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Fills the whole model, but only app, id, email, token, type, name and pictureURL are passed
     * to loginFacebook; age, about_me, other, time and link are set and not sent.
     */
    fun loginWithApi(facebookObj: FacebookLogin,token:String) {
        val loginModel = LoginBodyModel()
        loginModel.id = facebookObj.id?:""
        loginModel.name = facebookObj.first_name+facebookObj.last_name?:""
        loginModel.email = facebookObj.email?:""
        loginModel.pictureURL = facebookObj.picture?.facebookPicture?.url?:""
        // The same fixed app value goes with every social login, Facebook and LINE alike.
        loginModel.app = "Daiato"
        loginModel.token = token
        loginModel.type = "facebook"
        loginModel.age = ""
        loginModel.about_me = ""
        loginModel.other = ""
        val newDate = SimpleDateFormat("dd/M/yyyy hh:mm:ss").format(Date())
        loginModel.time = newDate
        loginModel.link = ""

        val service = RetrofitManager.getInstance().retrofitWithoutCache.create(ApiService::class.java)
        val observable = service
                .loginFacebook(loginModel.app, loginModel.id, loginModel.email, loginModel.token, loginModel.type, loginModel.name, loginModel.pictureURL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(Consumer { response ->
            if (response.error_code == ErrorStatusCode.OK || response.error_code == ErrorStatusCode.duplicateUser) {
                val user = UserModel()
                // The social id becomes mcode, and the profile fields come from the model rather
                // than from the response.
                user.mcode = loginModel.id
                user.user_email = loginModel.email
                user.name_t = loginModel.name
                user.user_profile = loginModel.pictureURL
                user.user_type = userType.toString()
                onSaveUserManagerData(user)
                // Opens MainActivity only after UserManager holds the user, so that screen starts
                // logged in.
                startMainActivity()
            } else {
                Toast.makeText(this, response.error_msg, Toast.LENGTH_LONG).show()
            }
        }, Consumer { throwable ->
            throwable.printStackTrace()
            Toast.makeText(this, "error", Toast.LENGTH_LONG).show()
            startMainActivity()
        }))
    }

    /**
     * Checks member credentials against the thirdparty client; success needs both status_code OK
     * and status "SUCCESS".
     */
    private fun memberLoginWithApi(memberUser: String, memberPass: String) {
        val service = RetrofitManager.getInstance().retrofitWithoutCacheThirdparty.create(ApiService::class.java)
        val observable: Observable<BaseResultThirdparty<MemberModel>> = service
                .authMember("CONFIG_USERNAME_PLACEHOLDER", "CONFIG_PASSWORD_PLACEHOLDER", memberUser, memberPass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(Consumer { response ->
            if (response.status_code == ErrorStatusCode.OK && response.status == "SUCCESS") {
                val user = UserModel()
                // The OTP screen receives a new UserModel with no fields filled from the response.
                goToOTPActivity(user)
            } else {
                Toast.makeText(this, response.message, Toast.LENGTH_LONG).show()
            }
        }, Consumer { throwable ->
            throwable.printStackTrace()
            Toast.makeText(this, "error", Toast.LENGTH_LONG).show()
        }))
    }

    private fun onSaveUserManagerData(user: UserModel) {
        UserManager.setUserData(user)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LINE results are handled first; the method then falls through to the Facebook forwarding
        // at the end.
        if (requestCode == REQUEST_CODE) {
            // LINE login
            val result = LineLoginApi.getLoginResultFromIntent(data)
            when (result.responseCode) {
                LineApiResponseCode.SUCCESS -> {
                    // Login successful
                    if(result.lineCredential == null || result.lineProfile == null) { return }
                    val accessToken = result.lineCredential!!.accessToken.accessToken
                    val userId = result.lineProfile!!.userId
                    val displayName = result.lineProfile!!.displayName
                    val pictureUrl = result.lineProfile!!.pictureUrl?.toString()
                    val statusMessage = result.lineProfile!!.statusMessage
                    val loginModel = LoginBodyModel()
                    loginModel.id = userId?:""
                    loginModel.name = displayName?:""
                    loginModel.email = ""
                    loginModel.pictureURL = pictureUrl?:""
                    loginModel.app = "Daiato"
                    loginModel.token = accessToken
                    // LINE uses the same endpoint as Facebook, told apart only by type "line";
                    // email is empty, and the status message goes to about_me, which is not sent.
                    loginModel.type = "line"
                    loginModel.age = ""
                    loginModel.about_me = statusMessage?:""
                    loginModel.other = ""
                    val newDate = SimpleDateFormat("dd/M/yyyy hh:mm:ss").format(Date())
                    loginModel.time = newDate
                    loginModel.link = ""
                    val service = RetrofitManager.getInstance().retrofitWithoutCache.create(ApiService::class.java)
                    val observable = service
                            .loginFacebook(loginModel.app, loginModel.id, loginModel.email, loginModel.token, loginModel.type, loginModel.name, loginModel.pictureURL)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    // Success handling matches loginWithApi: save the user, then restart
                    // MainActivity.
                    disposables.add(observable.subscribe(Consumer { response ->
                        if (response.error_code == ErrorStatusCode.OK || response.error_code == ErrorStatusCode.duplicateUser) {
                            val user = UserModel()
                            user.mcode = loginModel.id
                            user.user_email = loginModel.email
                            user.name_t = loginModel.name
                            user.user_profile = loginModel.pictureURL
                            user.user_type = userType.toString()
                            onSaveUserManagerData(user)
                            startMainActivity()
                        } else {
                            Toast.makeText(this, response.error_msg, Toast.LENGTH_LONG).show()
                        }
                    }, Consumer { throwable ->
                        throwable.printStackTrace()
                        Toast.makeText(this, "error", Toast.LENGTH_LONG).show()
                    }))
                }
                else -> {
                    // Login failed
                    Toast.makeText(this, "error", Toast.LENGTH_LONG).show()
                }
            }
        }
        // Facebook login
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    // disable back key
    override fun onBackPressed() {}

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending login requests so their callbacks do not toast or navigate from a
        // destroyed activity.
        disposables.clear()
    }

    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this activity and every other one in the task, so Back
        // from MainActivity cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun goToOTPActivity(user: UserModel?) {
        // A null user starts nothing.
        user?.let {
            val intent = Intent(this, VerifyCaptchaActivity::class.java)
            intent.putExtra("user", user)
            startActivity(intent)
        }
    }

    private fun goToMemberLoginActivity() {
        val intent = Intent(this, MemberLoginActivity::class.java)
        startActivity(intent)
    }

    /**
     * Runs asynchronously and stores the token in Constant.FCM_TOKEN when it arrives; a failed
     * task only logs, and a null token would be stored as the text "null" through toString.
     */
    private fun getNotificationToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("FCM", "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result?.token

                    // Log and store
                    Log.d("FCM", "fcm token : $token")
                    Constant.FCM_TOKEN = token.toString()
                })
    }

    //Sound Notification
    private fun setupSoundNotification() {
        val context = applicationContext
        //Set sound of notification
        val soundUri = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.packageName + "/"
                        + R.raw.sound)

        // Notification channels exist only from API 26; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications posted to channel id "1234" use this sound; once a channel exists,
            // Android keeps its sound and vibration settings even if createNotificationChannel is
            // called again with new values.
            val id = "1234"
            val name = "Name"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(id, name, importance)
            //assign sound to notification channel

            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()

            mChannel.setSound(soundUri, audioAttributes)

            // Configure the notification channel.
            mChannel.setLightColor(Color.GRAY)

            // The pattern alternates off and on in milliseconds: wait 1, vibrate 2, wait 3.
            mChannel.vibrationPattern = longArrayOf(1, 2, 3)
            mChannel.enableVibration(true)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

}
