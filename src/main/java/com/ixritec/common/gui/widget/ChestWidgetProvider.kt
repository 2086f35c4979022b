/*
 * Keeps the chest widget's text current; the provider and fragments call the same update.
 */
package com.ixritec.common.gui.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.text.format.DateUtils
import android.widget.RemoteViews
import androidx.fragment.app.Fragment
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.Preferences

/**
 * The home-screen widget: when the next free chest comes, from the stored millis, or that one
 * is free now.
 */
class ChestWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) = update(context)

    companion object {
        fun update(context: Context) {
            // A missing value counts as 0, which reads as free now.
            val millis = Preferences.millisToNextChest.getLong() ?: 0
            val text = if (millis <= 0) asString(R.string.widget_free_now)
            else asFormattedString(R.string.widget_next_chest, DateUtils.formatElapsedTime(millis / 1000))
            val views = RemoteViews(context.packageName, R.layout.widget_chest)
            views.setTextViewText(R.id.widgetTv, text)
            val manager = AppWidgetManager.getInstance(context)
            // Updates every placed widget of this provider, not just the ids handed to onUpdate.
            manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, ChestWidgetProvider::class.java)), views)
        }
    }
}

/**
 * Shortcut for screens, using the fragment's context; throws if the fragment is not attached.
 */
fun Fragment.updateWidget() = ChestWidgetProvider.update(requireContext())
