/*
 * Adapts a caller-owned list of Child records to item_child rows for a RecyclerView. The list is
 * only read: the row count and each row's child come straight from it by position. Binding fills
 * the name and school address views and wires both click targets to intents built by the target
 * activities' getActivityIntent from that same Child.
 */
package com.prilavo.android.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilavo.android.R
import com.prilavo.android.activity.EditChildActivity
import com.prilavo.android.activity.TrackChildActivity
import com.prilavo.android.api.response.Child

/**
 * One row per child: a tap opens the child's details, the Track word opens the tracking map.
 */
class ChildAdapter(private val context: Context, private val childList: List<Child>) :
        RecyclerView.Adapter<ChildAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving the attaching to the RecyclerView.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_child, parent, false))
    }

    override fun getItemCount(): Int = childList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val child = childList[position]
        holder.textChildName.text = child.name
        holder.textChildSchool.text = child.schoolAddress
        // Listeners are set on every bind because a recycled holder still carries the listener of
        // the child it showed before; each lambda captures this position's child.
        holder.itemView.setOnClickListener {
            context.startActivity(EditChildActivity.getActivityIntent(context, child))
        }
        // The Track listener sits on the text view, which consumes its own click, so tapping it
        // does not also fire the row listener.
        holder.textTrack.setOnClickListener {
            context.startActivity(TrackChildActivity.getActivityIntent(context, child))
        }
    }

    /**
     * Looks up the three text views once per inflated row, so rebinding does not search the view
     * tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textChildName: TextView = view.findViewById(R.id.textChildName)
        val textChildSchool: TextView = view.findViewById(R.id.textChildSchool)
        val textTrack: TextView = view.findViewById(R.id.textTrack)
    }
}
