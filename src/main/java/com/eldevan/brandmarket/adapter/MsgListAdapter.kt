/*
 * Shows a list of Msg items in a RecyclerView, one item_msg row each. onCreateViewHolder inflates
 * a row and ViewHolder looks up its four text views once, so onBindViewHolder only has to copy
 * text for the given position.
 */
package com.eldevan.brandmarket.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.modules.dao.message.Msg

/**
 * One row a message: title, message, type and time.
 */
class MsgListAdapter(private val context: Context, private val list: List<Msg>?) : RecyclerView.Adapter<MsgListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false))

    /**
     * A null list counts as empty, so no row is ever bound for it.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! holds because getItemCount reports 0 for a null list, so no position reaches here
        // in that case.
        val msg = list!![position]
        holder.title.text = msg.title
        holder.message.text = msg.message
        holder.type.text = msg.typeDisplay
        holder.time.text = msg.timeStamp
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.msg_title_tv)
        val message: TextView = view.findViewById(R.id.msg_message_tv)
        val type: TextView = view.findViewById(R.id.msg_type_tv)
        val time: TextView = view.findViewById(R.id.msg_time_tv)
    }
}
