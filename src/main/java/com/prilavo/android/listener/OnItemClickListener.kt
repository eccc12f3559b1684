/*
 * Callback for a tap on a list item, given its view, item and position.
 */
package com.prilavo.android.listener

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(view: View, item: T, position: Int)
}
