/*
 * Builds a scrollable tip dialog from a list of items: titles, separators and numbered points,
 * where a point can link to a page in WebviewActivity. mapTutorialPoints turns a string array into
 * points, and showTipDialog turns each item into a view in a vertical list.
 */
package com.ixritec.common.gui.util.views.tip

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ixritec.common.gui.activities.WebviewActivity
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.asStringArray
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.setSpannedText

sealed class TipItem

/**
 * Links use highlightColor, which defaults to the plain color.
 */
class TipItemStyleSettings(val color: Int, val highlightColor: Int = color)

class TipTitleItem(val text: String, val bold: Boolean, val style: TipItemStyleSettings) : TipItem()

class TipSeparatorItem : TipItem()

class TipPointItem(val text: String, val link: String?, val metricName: String, val style: TipItemStyleSettings) : TipItem()

/**
 * The numbered points of a string array; a Pair(index, url) makes that point a link, reported
 * under the metric prefix and its index when tapped.
 */
fun Int.mapTutorialPoints(
    context: Context,
    metricPrefix: String,
    vararg links: Pair<Int, String>,
    style: TipItemStyleSettings
): List<TipItem> = asStringArray(context).mapIndexed { index, text ->
    TipPointItem("${index + 1}. $text", links.toMap()[index], "$metricPrefix$index", style)
}

fun Context.showTipDialog(items: List<TipItem>) {
    val layout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(asPx(16), asPx(16), asPx(16), 0)
    }
    items.forEach { item ->
        layout.addView(when (item) {
            is TipTitleItem -> TextView(this).apply {
                text = item.text
                setTextColor(item.style.color)
                if (item.bold) setTypeface(typeface, Typeface.BOLD)
            }
            is TipSeparatorItem -> View(this).apply {
                // A full-width line asPx(1) high.
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, asPx(1))
                setBackgroundColor(Color.LTGRAY)
            }
            is TipPointItem -> TextView(this).apply {
                setSpannedText(item.text)
                setTextColor(item.style.color)
                item.link?.let { link ->
                    setTextColor(item.style.highlightColor)
                    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    setOnClickListener {
                        reportEventMetric(item.metricName)
                        context.startActivity(Intent(context, WebviewActivity::class.java).putExtra(WebviewActivity.WEBVIEW_EXTRA_URL, link))
                    }
                }
            }
        })
    }
    // The ScrollView keeps long lists reachable; OK with no listener just closes the dialog.
    AlertDialog.Builder(this).setView(ScrollView(this).apply { addView(layout) }).setPositiveButton(android.R.string.ok, null).show()
}
