/*
 * Shows the signed-in member's profile card and shortcut buttons on the more tab, and switches one
 * button between log in and sign out. When onCreateView finds a stored id and PS, refreshProfile
 * asks the member API for fresh data. It saves a UserModel through UserManager and hands both
 * models to bindData, which makes the profile views visible, wires the shortcut buttons and
 * enlarges the card on screens of 6.5 inches or more. controlButton reads mainView, so it runs
 * only after inflation, and it runs again after binding. Location updates started through the base
 * class stop in onPause and restart in onResume, or when a REQUEST_CHECK_SETTINGS result comes
 * back OK.
 */
package com.eldevan.brandmarket.modules.more

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.appendix.ErrorStatusCode
import com.eldevan.brandmarket.common.ScanBaseFragment
import com.eldevan.brandmarket.common.extension.loadImageByUrl
import com.eldevan.brandmarket.common.extension.toNumberComma
import com.eldevan.brandmarket.dao.MemberModel
import com.eldevan.brandmarket.dao.login.UserModel
import com.eldevan.brandmarket.fit.FitnessData
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.bodymass.BodyMassActivity
import com.eldevan.brandmarket.modules.login.LoginActivity
import com.eldevan.brandmarket.modules.profile.MessageActivity
import com.eldevan.brandmarket.modules.profile.ProfileActivity
import com.eldevan.brandmarket.modules.scan.ScanActivity
import com.eldevan.brandmarket.service.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.sqrt

/**
 * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MoreFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class MoreFragment : ScanBaseFragment() {

    /**
     * Copied from the arguments Bundle in onCreate; stays null when there are no arguments or the
     * key is absent.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Root of the inflated layout, set in onCreateView and read with !! everywhere else, so
     * controlButton and bindData must run only after inflation.
     */
    var mainView : View? = null
    /**
     * Member from the latest successful refresh; the me_bt click reads it, so ProfileActivity
     * receives the current data.
     */
    private var memberModel : MemberModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Safe call: when mCallback is null, the navigation item is not changed.
     */
    private fun changeToMoreTab() {
        (mCallback)?.openItemNavigation(4)
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        showNav()
        changeToMoreTab()
        initLocation()
        createLocationRequest()

        // A refresh needs both the stored id and PS, so without either the profile views keep
        // their layout state and only the login button is set up.
        if(UserManager.id.isNotEmpty() && UserManager.PS.isNotEmpty()){
            refreshProfile()
        }
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_more, container, false)
        // Runs after inflation because it looks up loginButton in mainView.
        controlButton()
        return mainView
    }

    private fun refreshProfile(){

        // Network work is subscribed on the io scheduler and results arrive on the main thread, so
        // the callbacks can touch views. Because onCreateView also runs on the main thread, a
        // callback cannot run before mainView is assigned.
        var apiRepository = RetrofitManager.getInstance().retrofitWithoutCacheThirdparty.create(ApiService::class.java)
        val call = apiRepository.authMember("API_USER_PLACEHOLDER", "API_PASS_PLACEHOLDER", UserManager.id , UserManager.PS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The subscription is added to disposable so it is held together with the others kept
        // there.
        disposable.add(
                call.subscribe({response->
                    if(response.status_code == null || response.status_code != ErrorStatusCode.OK || response.status != "SUCCESS"){
                        // A null or non-OK status_code, or a status other than SUCCESS, counts as
                        // failure and only shows a toast; the views are left as they are.
                        Toast.makeText(activity,"เกิดความผิดพลาด บางประการ",Toast.LENGTH_LONG).show()
                    }else{
                        // Copies nine fields of the response data into a new UserModel and takes
                        // ps from UserManager, not from the response, then saves the model before
                        // binding.
                        val userModel = UserModel()
                        userModel.exp_date = response.data!!.exp_date
                        userModel.mcode = response.data!!.mcode
                        userModel.name_t = response.data!!.name_t
                        userModel.user_profile = response.data!!.profile_img
                        userModel.mobile = response.data!!.mobile
                        userModel.sp_code = response.data!!.sp_code
                        userModel.sp_name = response.data!!.sp_name
                        userModel.upa_code = response.data!!.upa_code
                        userModel.upa_name = response.data!!.upa_name
                        userModel.ps = UserManager.PS
                        UserManager.setUserData(userModel)

                        // The response data itself goes to bindData as the MemberModel, which
                        // supplies the position and point values that UserModel does not hold.
                        bindData(userModel,response.data!!)
                    }
                },{error->
                    error.printStackTrace()
                    // Transport or parsing failures show the exception text in a toast.
                    Toast.makeText(activity,error.toString(),Toast.LENGTH_LONG).show()
                })
        )
    }

    /**
     * Makes the profile views visible and attaches the shortcut listeners; a null userModel
     * returns at once and leaves the screen untouched. The !! reads require the response to have
     * filled user_profile, mobile, name_t, mcode, pos_cur and point_info.
     */
    private fun bindData(userModel : UserModel?,memberModel: MemberModel?){
        if(userModel==null){return}

        this.memberModel = memberModel
        mainView!!.findViewById<AppCompatImageView>(R.id.img_bg_profile).visibility = View.VISIBLE
        mainView!!.findViewById<AppCompatImageView>(R.id.img_bg_profile_tab).visibility = View.VISIBLE
        mainView!!.findViewById<AppCompatImageView>(R.id.img_point_lb).visibility = View.VISIBLE

        val url =  userModel.user_profile!!
        mainView!!.findViewById<AppCompatImageView>(R.id.img_profile).loadImageByUrl(url)
        mainView!!.findViewById<AppCompatImageView>(R.id.img_profile).visibility = View.VISIBLE

        val phone = userModel.mobile!!
        mainView!!.findViewById<TextView>(R.id.tx_phone).text = "เบอร์โทรศัพท์ $phone"
        mainView!!.findViewById<TextView>(R.id.tx_phone).visibility = View.VISIBLE

        val name = userModel.name_t!!
        // Each space becomes a line break, so a name with two spaces is shown on three lines.
        mainView!!.findViewById<TextView>(R.id.tx_fullname).text = name.replace(" ","\n")
        mainView!!.findViewById<TextView>(R.id.tx_fullname).visibility = View.VISIBLE

        // The sp_code view is filled from mcode.
        val spCode = userModel.mcode!!
        mainView!!.findViewById<TextView>(R.id.sp_code).text = spCode
        mainView!!.findViewById<TextView>(R.id.sp_code).visibility = View.VISIBLE

        val posCur = memberModel!!.pos_cur!!.pos_name
        mainView!!.findViewById<TextView>(R.id.pos_cur2).text = posCur
        mainView!!.findViewById<TextView>(R.id.pos_cur2).visibility = View.VISIBLE

        // total_pv is converted to a string and passed through toNumberComma before display.
        val pointLb = memberModel.point_info!!.total_pv.toString().toNumberComma()
        mainView!!.findViewById<TextView>(R.id.point_lb).text = pointLb
        mainView!!.findViewById<TextView>(R.id.point_lb).visibility = View.VISIBLE

        mainView!!.findViewById<Button>(R.id.me_bt).visibility = View.VISIBLE
        mainView!!.findViewById<Button>(R.id.me_bt).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(activity,ProfileActivity::class.java)
                intent.putExtra("member",this@MoreFragment.memberModel)
                startActivity(intent)
            }

        })

        // Started for a result with request code 1; this button's visibility is not changed here.
        val scanBt = mainView!!.findViewById<Button>(R.id.scan_bt)
        scanBt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, ScanActivity::class.java)
                startActivityForResult(intent,1)
            }

        })

        val messageBt = mainView!!.findViewById<AppCompatImageView>(R.id.msg_list_bt)
        messageBt.visibility = View.VISIBLE
        messageBt.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(activity,MessageActivity::class.java)
                startActivity(intent)
            }

        })

        // Opening takes two taps: the first only shows the tutorial overlay, and tapping the
        // overlay hides it and opens BodyMassActivity.
        val bodyMass = mainView!!.findViewById<AppCompatImageView>(R.id.body_mass_bt)
        bodyMass.visibility = View.VISIBLE
        bodyMass.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                mainView!!.findViewById<AppCompatImageView>(R.id.tutorial_body_mass_bt).visibility = View.VISIBLE
            }

        })
        val tutorialBodyMass = mainView!!.findViewById<AppCompatImageView>(R.id.tutorial_body_mass_bt)
        tutorialBodyMass.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                mainView!!.findViewById<AppCompatImageView>(R.id.tutorial_body_mass_bt).visibility = View.GONE
                val intent = Intent(activity, BodyMassActivity::class.java)
                startActivity(intent)
            }

        })

        val healthBt = mainView!!.findViewById<AppCompatImageView>(R.id.health_bt)
        healthBt.visibility = View.VISIBLE
        healthBt.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FitnessData::class.java)
                startActivity(intent)
            }

        })


        // Called again so the login button reflects the signed-in state now that UserManager holds
        // the saved user.
        controlButton()

        // size of screen.
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        // Pixels divided by dots per inch give the length of each side in inches, and the diagonal
        // follows from Pythagoras. For 1440 by 2960 pixels at 420 dpi the sides are 3.43 and 7.05
        // inches and the diagonal is about 7.84, so the larger layout applies. At 1080 by 1920 and
        // 440 dpi the diagonal is about 5.0, so the default layout stays.
        val height: Float = dm.heightPixels / dm.ydpi
        val width: Float = dm.widthPixels / dm.xdpi
        val screenSizeInch = sqrt((width * width).toDouble() + height.toDouble() * height.toDouble())

        // The sizes and margins below are raw pixel values that are not scaled by density, and
        // setTextSize(float) reads the text sizes as sp.
        if(screenSizeInch >= 6.5){
            // Uses the fragment's view here but mainView elsewhere; both refer to the inflated
            // root once onCreateView has returned.
            var params = view!!.findViewById<AppCompatImageView>(R.id.img_profile).layoutParams
            params.height = 840
            params.width = 840
            view!!.findViewById<AppCompatImageView>(R.id.img_profile).layoutParams =  params

            params = mainView!!.findViewById<TextView>(R.id.tx_fullname).layoutParams
            // The cast requires the parent to supply margin layout params; otherwise it throws
            // ClassCastException.
            val mlp = params as ViewGroup.MarginLayoutParams
            mlp.setMargins(0, 0, 0, 240)
            mlp.width = 750
            mainView!!.findViewById<TextView>(R.id.tx_fullname).layoutParams = params
            mainView!!.findViewById<TextView>(R.id.tx_fullname).textSize = 36f

            params = mainView!!.findViewById<TextView>(R.id.tx_phone).layoutParams
            val lp =  params as ViewGroup.MarginLayoutParams
            lp.setMargins(180, 0, 0, 100)
            lp.width = 750
            mainView!!.findViewById<TextView>(R.id.tx_phone).layoutParams = params
            mainView!!.findViewById<TextView>(R.id.tx_phone).textSize = 28f

            params = mainView!!.findViewById<TextView>(R.id.sp_code).layoutParams
            val lp2 =  params as ViewGroup.MarginLayoutParams
            lp2.setMargins(0, 90, 420, 0)
            mainView!!.findViewById<TextView>(R.id.sp_code).layoutParams = params
            mainView!!.findViewById<TextView>(R.id.sp_code).textSize = 34f

            params = mainView!!.findViewById<TextView>(R.id.pos_cur2).layoutParams
            val lp3 =  params as ViewGroup.MarginLayoutParams
            lp3.setMargins(420, 90, 0, 0)
            mainView!!.findViewById<TextView>(R.id.pos_cur2).layoutParams = params
            mainView!!.findViewById<TextView>(R.id.pos_cur2).textSize = 34f

        }

    }

    /**
     * Sets the loginButton text and listener from UserManager.isLogin; it can be called again
     * whenever the login state may have changed.
     */
    fun controlButton(){
        val button: Button = mainView!!.findViewById(R.id.loginButton)
        if (!UserManager.isLogin()) {
            button.text = "Log In"
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, LoginActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes the current task's activities, so
                    // LoginActivity becomes the root and back does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }

            })
        } else {
            button.text = "Sing Out"
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Signs out and hides every view that bindData made visible. It then rewires
                    // the same button to the login action without inflating the layout again.
                    UserManager.logout()
                    mainView!!.findViewById<AppCompatImageView>(R.id.img_bg_profile).visibility = View.GONE
                    mainView!!.findViewById<AppCompatImageView>(R.id.img_bg_profile_tab).visibility = View.GONE
                    mainView!!.findViewById<AppCompatImageView>(R.id.img_point_lb).visibility = View.GONE
                    mainView!!.findViewById<AppCompatImageView>(R.id.img_profile).visibility = View.GONE
                    mainView!!.findViewById<TextView>(R.id.tx_phone).visibility = View.GONE
                    mainView!!.findViewById<TextView>(R.id.tx_fullname).visibility = View.GONE
                    mainView!!.findViewById<TextView>(R.id.sp_code).visibility = View.GONE
                    mainView!!.findViewById<TextView>(R.id.pos_cur2).visibility = View.GONE
                    mainView!!.findViewById<TextView>(R.id.point_lb).visibility = View.GONE
                    mainView!!.findViewById<Button>(R.id.me_bt).visibility = View.GONE
                    mainView!!.findViewById<AppCompatImageView>(R.id.msg_list_bt).visibility = View.GONE
                    mainView!!.findViewById<AppCompatImageView>(R.id.body_mass_bt).visibility = View.GONE
                    mainView!!.findViewById<AppCompatImageView>(R.id.health_bt).visibility = View.GONE

                    button.text = "Log In"
                    button.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(activity, LoginActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                    })
                }


            })
        }
    }

    /**
     * Callback contract with a single Uri method for a host to implement.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * Stores both strings in the arguments Bundle, which onCreate reads back, also when the
         * fragment is recreated.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MoreFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Stops location callbacks while paused and clears the flag, so the next onResume restarts
     * them.
     */
    override fun onPause() {
        super.onPause()
        fusedLocationClient.removeLocationUpdates(locationCallback)
        locationUpdateState = false
    }

    override fun onResume() {
        super.onResume()
        // Skips the start when updates are already marked as running, for example after
        // onActivityResult has started them.
        if(!locationUpdateState){
            startLocationUpdates()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Check which request we're responding to
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // The flag is set before starting, so an onResume that follows does not request
                // updates a second time.
                locationUpdateState = true
                startLocationUpdates()
            }
        }
    }
}
