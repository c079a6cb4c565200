/*
 * Displays one member's profile, passed in through the launching Intent. onCreate reads the
 * MemberModel extra into memberModel and calls bindData. bindData copies the model's fields into
 * the layout's text views and formats counts with toNumberComma. A tap on the balance lets the
 * user pick another balance entry from a popup. Each travel entry becomes an inflated trip_layout
 * row appended to content_container.
 */
package com.eldevan.brandmarket.modules.profile

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.common.BaseActivity
import com.eldevan.brandmarket.common.extension.toNumberComma
import com.eldevan.brandmarket.dao.MemberModel
import com.eldevan.brandmarket.dao.TravelInfoModel

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : BaseActivity() {

    var memberModel: MemberModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(toolbar)
        super.setTitle()

        // as? yields null when the extra is missing or of another type; bindData needs a non-null
        // value, so callers must put a MemberModel under "member".
        memberModel = intent.getParcelableExtra<Parcelable>("member") as? MemberModel
        bindData()
    }

    fun bindData() {
        // Every nested block read below (pos_cur, point_info, balance, lr_info and its pairs,
        // travel_info) must be non-null, or the non-null assertions throw.
        val memberModel = this.memberModel!!

        val mCodeTv = mcode_tv
        mCodeTv.text = memberModel.mcode

        val suggestNameTv = suggest_name_tv
        suggestNameTv.text = memberModel.sp_name

        val uplineNameTv = upline_name_tv
        uplineNameTv.text = memberModel.upa_name

        val regDateTv = reg_date_tv
        regDateTv.text = memberModel.reg_date

        val statusDocTv = status_doc_tv
        statusDocTv.text = memberModel.status_doc

        val jobPositionTv = job_position_tv
        // Shows the short position name and the position date, separated by one space.
        jobPositionTv.text = "${memberModel.pos_cur!!.pos_short} ${memberModel.point_info!!.pos_date}"

        val totalPVTv = total_pv_tv
        totalPVTv.text = memberModel.point_info!!.total_pv.toString().toNumberComma()

        //balance
        val balanceTv = balance_tv
        // Shows the first balance entry; balance must hold at least one item, since first() throws
        // on an empty list.
        balanceTv.text = memberModel.point_info!!.balance!!.first()
        balanceTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A new popup is built on each tap, listing every balance string in order, so it
                // reflects the list as it is at tap time.
                val balanceMenu = PopupMenu(applicationContext, balanceTv)
                this@ProfileActivity.memberModel!!.point_info!!.balance!!.forEach { s ->
                    balanceMenu.menu.add(s)
                }
                balanceMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        // The chosen entry's title replaces the displayed balance; returning true
                        // marks the click as handled.
                        balanceTv.text = item.title.toString()
                        return true
                    }
                })
                balanceMenu.show()
            }
        })

        val autoShipTv = autoship_tv
        autoShipTv.text = memberModel.point_info!!.autoship

        val lMemberTv = l_member
        // Left and right values come in pairs from lr_info; each is turned into a string before
        // comma formatting.
        lMemberTv.text = memberModel.lr_info!!.member!!.left.toString().toNumberComma()

        val rMemberTv = r_member
        rMemberTv.text = memberModel.lr_info!!.member!!.right.toString().toNumberComma()

        val lSponsorTv = l_sponsor
        lSponsorTv.text = memberModel.lr_info!!.sponsor!!.left.toString().toNumberComma()

        val rSponsorTv = r_sponsor
        rSponsorTv.text = memberModel.lr_info!!.sponsor!!.right.toString().toNumberComma()

        val lOldPointTv = l_old_point
        lOldPointTv.text = memberModel.lr_info!!.old_point!!.left.toString().toNumberComma()

        val rOldPointTv = r_old_point
        rOldPointTv.text = memberModel.lr_info!!.old_point!!.right.toString().toNumberComma()

        val lNewPointTv = l_new_point
        lNewPointTv.text = memberModel.lr_info!!.new_point!!.left.toString().toNumberComma()

        val rNewPointTv = r_new_point
        rNewPointTv.text = memberModel.lr_info!!.new_point!!.right.toString().toNumberComma()

        val lTotalPointTv = l_total_point
        lTotalPointTv.text = memberModel.lr_info!!.total_point!!.left.toString().toNumberComma()

        val rTotalPointTv = r_total_point
        rTotalPointTv.text = memberModel.lr_info!!.total_point!!.right.toString().toNumberComma()

        // trip
        memberModel.travel_info!!.forEach { travel: TravelInfoModel ->
            val inflater: LayoutInflater = LayoutInflater.from(applicationContext)
            // One row is made per travel entry; the view is created detached and then added
            // explicitly to content_container below.
            val subView = inflater.inflate(R.layout.trip_layout, null, false)

            val layout: LinearLayout = content_container
            // Rows are only appended, never cleared, so running bindData again would show each
            // trip twice.
            layout.addView(subView)

            val travelPointTv = subView.findViewById<TextView>(R.id.travel_point_tv)
            // Null fields are skipped, leaving whatever text the row layout defines.
            if (travel.point != null) travelPointTv.text = travel.point.toString().toNumberComma()

            val travelNameTv = subView.findViewById<TextView>(R.id.travel_name_tv)
            if (travel.travel_name != null) travelNameTv.text = travel.travel_name.toString()

            val travelDescTv = subView.findViewById<TextView>(R.id.travel_desc_tv)
            if (travel.travel_desc != null) travelDescTv.text = travel.travel_desc.toString()

            val travelStartDateTv = subView.findViewById<TextView>(R.id.travel_start_date_tv)
            if (travel.start_date != null) travelStartDateTv.text = travel.start_date.toString()

            val travelEndDateTv = subView.findViewById<TextView>(R.id.travel_end_date_tv)
            if (travel.end_date != null) travelEndDateTv.text = travel.end_date.toString()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
