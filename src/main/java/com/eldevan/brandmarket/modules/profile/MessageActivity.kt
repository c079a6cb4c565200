/*
 * Shows the signed-in user's message list, fetched over the network. onCreate starts the request
 * with getMsgList and then prepares the empty RecyclerView with setupRecyclerView. The response
 * arrives later on the main thread, stores the list in listData and calls initRecyclerView to
 * attach or refresh the adapter. A 401 or 403 error opens a dialog that logs the user out and
 * restarts at the login screen. The subscription is held in disposables and dropped in onDestroy.
 */
package com.eldevan.brandmarket.modules.profile

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.adapter.MsgListAdapter
import com.eldevan.brandmarket.common.BaseActivity
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.dao.message.Msg
import com.eldevan.brandmarket.modules.dao.message.MsgListResponse
import com.eldevan.brandmarket.modules.login.LoginActivity
import com.eldevan.brandmarket.service.ApiService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_message.*

import retrofit2.HttpException

class MessageActivity : BaseActivity() {

    var recyclerView: RecyclerView? = null
    var mAdapter: MsgListAdapter? = null
    private var listData: List<Msg>? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        setSupportActionBar(toolbar)
        super.setTitle()

        // The request is asynchronous and delivers on the main thread only after onCreate returns,
        // so setupRecyclerView below has already assigned recyclerView when the result arrives.
        getMsgList()
        setupRecyclerView()
    }

    private fun getMsgList() {
        val observable: Observable<MsgListResponse> = RetrofitManager.getInstance().retrofitWithoutCacheBrain.create(ApiService::class.java)
                .getMsgList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(observable.subscribe({ response ->
            listData = response.msgList!!
            // An empty list leaves the RecyclerView without an adapter, so nothing is drawn.
            if (listData != null && listData?.size ?: 0 > 0) {
                initRecyclerView()
            }
        }, { err ->
            err.printStackTrace()
            // This also runs on failure, so the adapter is built from whatever listData holds,
            // which is null if no response came.
            initRecyclerView()
            // Only HTTP errors carry a status code; 401/403 mean the session is no longer valid
            if (err is HttpException) {
                when (err.code()) {
                    403, 401 -> {
                        alertPopup()
                    }
                }
            }
        }))
    }

    private fun alertPopup() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("พบปัญหาในบัญชีผู้ใช้งาน กรุณาเข้าระบบใหม่")
        builder.setPositiveButton("ไปหน้าเข้าระบบ", { _, _ ->
            UserManager.logout()
            val intent = Intent(this, LoginActivity::class.java)
            // Clearing the task removes this screen and the rest of the back stack, so Back cannot
            // return here after logout.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        })

        val alert = builder.create()
        alert.show()
    }

    fun setupRecyclerView() {
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView!!.setHasFixedSize(false)
        recyclerView!!.isVerticalFadingEdgeEnabled = false
        recyclerView!!.layoutManager = LinearLayoutManager(applicationContext)
    }

    fun initRecyclerView() {
        // The first call creates the adapter around listData; any later call only tells the
        // existing adapter to redraw.
        if (recyclerView != null && recyclerView!!.adapter == null) {
            mAdapter = MsgListAdapter(applicationContext, listData)
            recyclerView!!.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending callbacks from touching views after the activity is gone.
        disposables.clear()
    }

}
