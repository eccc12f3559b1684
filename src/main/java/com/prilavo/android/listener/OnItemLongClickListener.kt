/*
 * Callback for a long press on a list item, given its view, item and position.
 */
package com.prilavo.android.listener

import android.view.View

interface OnItemLongClickListener<T> {
    fun onItemLongClick(view: View, item: T, position: Int)
}
