/*
 * Turns marked-up text into styled and optionally clickable spans, and puts the result into the
 * wrapped view. The setters are called first to set bold, link, colors and the click action.
 * apply(text) then handles the first ##...## pair and every **...** pair, deletes the markers and
 * styles the text between them. Finally it puts the text on a TextView or TextSwitcher.
 * Highlighting defaults to a background color in crossout builds and to a foreground color in all
 * others, with bold on.
 */
package com.ixritec.common.util.helpers

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.annotation.ColorRes
import com.ixritec.common.R
import com.ixritec.common.util.copyToBuffer

class GldSpannableBuilder(private var view: View) {

    /**
     * Used only by the ## link; it stays null until onClick or copyOnClick is called.
     */
    private var clickableSpan: ClickableSpan? = null
    private var link = false
    private var bold = true

    private var foreground = !isCrossout()
    private var background = isCrossout()

    private var foregroundColorRes = R.color.highlightTextSpanColor
    private var backgroundColorRes = R.color.highlight

    /**
     * Spans call action?.invoke() at click time, so calling onClick again after apply changes what
     * already-built spans do.
     */
    private var action: (() -> Unit)? = null

    fun bold(value: Boolean = true) {
        bold = value
    }

    fun link(value: Boolean = true) {
        link = value
    }

    /**
     * Setting a color also switches that highlight on, so a crossout build that calls this shows
     * both a background and a foreground color.
     */
    fun foreground(@ColorRes colorRes: Int) {
        foreground = true
        foregroundColorRes = colorRes
    }

    fun background(@ColorRes colorRes: Int) {
        background = true
        backgroundColorRes = colorRes
    }

    fun onClick(onClick: () -> Unit) {
        this.action = onClick
        clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                action?.invoke()
            }
        }
    }

    fun copyOnClick(infoToCopy: String) {
        onClick {
            view.context.copyToBuffer(infoToCopy)
        }
    }

    // **word**
    fun apply(text: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(text)
        setLinksSpan(spannable)

        while (true) {
            // A new ClickableSpan is made for each pair, because setting the same span object
            // again only moves it to the new range.
            val clickSpan = if (action != null) {
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        action?.invoke()
                    }
                }
            } else {
                null
            }

            // indexOf gives -1 when no marker is found, which the +2 turns into 1; that is what
            // the check below tests. Example: "a **b** c" gives start 4 and end 5, covering "b".
            val startOfSpan = spannable.indexOf("**") + 2
            val endOfSpan = spannable.indexOf("**", startOfSpan)

            // A lone unmatched ** stops the loop and stays visible in the text.
            if (startOfSpan == 1 || endOfSpan == -1) {
                break
            }

            // The click span is attached only if at least one style is on; with bold, link,
            // background and foreground all off, the pair gets no click.
            if (bold) {
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD), startOfSpan, endOfSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                clickSpan?.let {
                    spannable.setSpan(
                        it, startOfSpan, endOfSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            if (link) {
                spannable.setSpan(
                    UnderlineSpan(), startOfSpan, endOfSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                clickSpan?.let {
                    spannable.setSpan(
                        it, startOfSpan, endOfSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            if (background) {
                spannable.setSpan(
                    BackgroundColorSpan(backgroundColorRes.asColor()),
                    startOfSpan,
                    endOfSpan,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                clickSpan?.let {
                    spannable.setSpan(
                        it, startOfSpan, endOfSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            if (foreground) {
                spannable.setSpan(
                    ForegroundColorSpan(foregroundColorRes.asColor()),
                    startOfSpan,
                    endOfSpan,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                clickSpan?.let {
                    spannable.setSpan(
                        it, startOfSpan, endOfSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            // The closing marker is deleted first so startOfSpan stays valid; "a **b** c" becomes
            // "a **b c", then "a b c", and the spans shift with the text.
            spannable.delete(endOfSpan, endOfSpan + 2)
            spannable.delete(startOfSpan - 2, startOfSpan)
        }

        setText(spannable)

        return spannable
    }

    // ##link##
    private fun setLinksSpan(spannable: SpannableStringBuilder) {
        // Only the first ## pair is handled; it runs before the ** loop, which then searches the
        // already shortened text.
        val text = spannable.toString()
        val startOfSpan = text.indexOf("##") + 2
        val endOfSpan = text.indexOf("##", startOfSpan)
        if (startOfSpan == 1 || endOfSpan == -1) {
            return
        }

        // The subclass forces underline in updateDrawState, whatever the paint had before.
        val us = object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }
        spannable.setSpan(
            clickableSpan, startOfSpan, endOfSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(us, startOfSpan, endOfSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // The link color is always highlightTextSpanColor, whatever foreground() was given.
        spannable.setSpan(
            ForegroundColorSpan(R.color.highlightTextSpanColor.asColor()),
            startOfSpan,
            endOfSpan,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannable.delete(endOfSpan, endOfSpan + 2)
        spannable.delete(startOfSpan - 2, startOfSpan)
    }

    private fun setText(text: SpannableStringBuilder) {
        // Other view types get no text, but apply still returns the spannable.
        when (val view = view) {
            is TextView -> {
                view.text = text
                // Without LinkMovementMethod, taps on ClickableSpans in a TextView do not reach
                // onClick; TextSwitcher children are not given it here.
                view.movementMethod = LinkMovementMethod.getInstance()
            }
            is TextSwitcher -> {
                view.setText(text)
            }
        }
    }
}
