/*
 * Holds one isRefresh flag, set at construction and writable afterwards.
 */
package com.prilavo.android.model

class ChildRefresh(var isRefresh: Boolean)
