/*
 * Drives the More tab, the profile screen and the message list under Robolectric and checks what
 * each one shows for a member fetched through the app's API. The first test signs a member in and
 * opens the main activity on the More tab. The second fetches the member through ApiService and
 * hands it to ProfileActivity as the "member" extra. The last two open MessageActivity, once after
 * a full sign-in and once with only an id set. A click that opens a screen is checked against the
 * next started intent, read right after that click, so the reads stay in the same order as the
 * clicks.
 */
package com.eldevan.brandmarket

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.eldevan.brandmarket.dao.MemberModel
import com.eldevan.brandmarket.fit.FitnessData
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.bodymass.BodyMassActivity
import com.eldevan.brandmarket.modules.login.LoginActivity
import com.eldevan.brandmarket.modules.profile.MessageActivity
import com.eldevan.brandmarket.modules.profile.ProfileActivity
import com.eldevan.brandmarket.service.ApiService
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class MoreTest : AppTest() {

    /**
     * Reads the text of the TextView with this id under the given view; a missing id ends in a
     * NullPointerException, not an assertion message.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun theMoreTabShowsTheMembersProfileAndSignOutHidesIt() {
        signInMember()
        val main = openMain()
        main.navigation.selectedItemId = R.id.navigation_me
        // The tab fills in after the selection, so the test waits until the full-name view exists
        // and is shown; the safe call keeps the check false while it is not yet inflated.
        waitFor("the profile") { main.findViewById<View>(R.id.tx_fullname)?.isShown == true }
        // The root view of the sign-out button is the whole window, so the lookups below search
        // the tab and the activity together.
        val more = main.findViewById<View>(R.id.loginButton).rootView
        // The full name is expected over two lines, split by a newline.
        assertEquals("สมชาย\nใจดี", text(more, R.id.tx_fullname))
        assertEquals("เบอร์โทรศัพท์ 0812345678", text(more, R.id.tx_phone))
        assertEquals("0001234", text(more, R.id.sp_code))
        assertEquals("Diamond", text(more, R.id.pos_cur2))
        // Points are expected with a thousands separator: 12500 shows as 12,500.
        assertEquals("12,500", text(more, R.id.point_lb))

        more.findViewById<View>(R.id.me_bt).performClick()
        // The profile button passes the member as a Parcelable "member" extra, and its mcode must
        // equal the code shown on the tab.
        assertEquals("0001234", (nextStarted()!!.getParcelableExtra<MemberModel>("member"))!!.mcode)
        more.findViewById<View>(R.id.msg_list_bt).performClick()
        assertEquals(MessageActivity::class.java.name, nextStarted()!!.component!!.className)
        // The body-mass button first reveals a tutorial button; only that second click starts
        // BodyMassActivity.
        more.findViewById<View>(R.id.body_mass_bt).performClick()
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.tutorial_body_mass_bt).visibility)
        more.findViewById<View>(R.id.tutorial_body_mass_bt).performClick()
        assertEquals(BodyMassActivity::class.java.name, nextStarted()!!.component!!.className)
        more.findViewById<View>(R.id.health_bt).performClick()
        assertEquals(FitnessData::class.java.name, nextStarted()!!.component!!.className)

        val button = more.findViewById<Button>(R.id.loginButton)
        assertEquals("Sing Out", button.text.toString())
        button.performClick()
        // Signing out clears the session at once, and the same button switches to its sign-in
        // label without opening a screen.
        assertFalse(UserManager.isLogin())
        assertEquals("Log In", button.text.toString())
        // The member's fields and the profile and message buttons must be GONE after sign-out, not
        // merely INVISIBLE.
        for (id in listOf(R.id.tx_fullname, R.id.tx_phone, R.id.sp_code, R.id.point_lb, R.id.me_bt, R.id.msg_list_bt)) {
            assertEquals(View.GONE, more.findViewById<View>(id).visibility)
        }
        // Signed out, the same button now starts LoginActivity.
        button.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theProfileScreenShowsEveryFigureTheBalanceMenuAndEachTrip() {
        // blockingFirst waits for the API's answer, so the member is ready before the activity is
        // launched.
        val member = RetrofitManager.getInstance().retrofitWithoutCacheThirdparty.create(ApiService::class.java)
                .authMember(mem_user = "0001234", mem_pass = "1234").blockingFirst().data
        val profile = launch(Intent().putExtra("member", member), ProfileActivity::class.java)
        assertEquals("0001234", profile.mcode_tv.text.toString())
        assertEquals("สมหญิง รักดี", profile.suggest_name_tv.text.toString())
        assertEquals("DM 2020-01-15", profile.job_position_tv.text.toString())
        assertEquals("12,500", profile.total_pv_tv.text.toString())
        // The member count is shown without formatting, while the point figures around it carry
        // thousands separators.
        assertEquals("12", profile.r_member.text.toString())
        assertEquals("2,300", profile.l_total_point.text.toString())
        assertEquals("3,250", profile.r_total_point.text.toString())

        // The balance line starts on the cash wallet, and a click on it opens a popup menu of
        // three wallets.
        assertEquals("เงินสด 1,200", profile.balance_tv.text.toString())
        profile.balance_tv.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals(3, menu.size())
        // The choice goes straight to the shadow's click listener; item 2, the third one, switches
        // the line to the travel wallet with its amount of 560.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.getItem(2))
        assertEquals("ท่องเที่ยว 560", profile.balance_tv.text.toString())

        // Trip rows are the children of content_container that hold a travel_name_tv; mapNotNull
        // skips any child without one.
        val trips = (profile.content_container as LinearLayout).let { c -> (0 until c.childCount).mapNotNull { c.getChildAt(it).findViewById<TextView>(R.id.travel_name_tv) } }
        assertEquals(listOf("ญี่ปุ่น", "เกาหลี"), trips.map { it.text.toString() })
        // The first trip's point figure is read from its row, which is the parent of its name
        // view.
        assertEquals("15,000", text(trips[0].parent as View, R.id.travel_point_tv))
    }

    @Test
    fun messagesListTheMembersOwnMessages() {
        signInMember("0001234", "1234")
        val activity = launch(Intent(), MessageActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter is only set once the messages have arrived, so its presence marks the end of
        // the load.
        waitFor("the messages") { list.adapter != null }
        assertEquals(2, list.adapter!!.itemCount)
        // Measuring the list to 480 by 800 and laying it out makes it bind its visible rows, so a
        // view holder exists for position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("คะแนนเข้าแล้ว", text(row, R.id.msg_title_tv))
        assertEquals("คุณได้รับ 200 คะแนน", text(row, R.id.msg_message_tv))
        assertEquals("คะแนน", text(row, R.id.msg_type_tv))
        assertEquals("2026-12-10 18:30", text(row, R.id.msg_time_tv))
    }

    @Test
    fun aRefusedSessionAsksToSignInAgainAndSignsOut() {
        // Only UserManager.id is set, with no sign-in call, so the message request runs on a
        // partial session.
        UserManager.id = "0001234"
        val activity = launch(Intent(), MessageActivity::class.java)
        waitFor("the dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the dialog button, so the sign-out and
        // the start of the login screen have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UserManager.isLogin())
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        // The list still gets an adapter, with no rows in it.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }
}
