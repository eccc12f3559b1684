/*
 * Adapts a caller-owned list of Notification records to item_notification rows, putting each
 * record's text into two views on every bind. The date string is shown exactly as received, with
 * no parsing or formatting, and rows have no click handling.
 */
package com.prilavo.android.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilavo.android.R
import com.prilavo.android.api.response.Notification

/**
 * One row per notification, with its message and date.
 */
class NotificationAdapter(private val context: Context, private val notificationList: List<Notification>) :
        RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false))
    }

    override fun getItemCount(): Int = notificationList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both fields are read by position at bind time, so a row shows whatever the list holds
        // when it is bound.
        holder.textMessage.text = notificationList[position].message
        holder.textDate.text = notificationList[position].createdAt
    }

    /**
     * Holds the two views found once at inflation and reused on each rebind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textMessage: TextView = view.findViewById(R.id.textMessage)
        val textDate: TextView = view.findViewById(R.id.textDate)
    }
}
