/*
 * Shorthands for view visibility and clickability, plus a map put that skips nulls.
 */
package com.ixritec.common.util.helpers

import android.view.View

/**
 * GONE frees the view's space, unlike invisible, which keeps it.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.showIf(condition: Boolean) = if (condition) show() else hide()

fun List<View>.showIf(condition: Boolean) = forEach { it.showIf(condition) }

fun View.makeClickable() {
    isClickable = true
}

fun View.makeNonClickable() {
    isClickable = false
}

/**
 * Styles the **marked** parts of the text and shows it, see [GldSpannableBuilder].
 */
fun View.setSpannedText(text: String) = GldSpannableBuilder(this).apply(text)

/**
 * A null value leaves any existing entry for the key unchanged.
 */
fun <K, V> MutableMap<K, V>.putIfNotNull(key: K, value: V?) {
    if (value != null) put(key, value)
}
