/*
 * Extension functions that treat an Int as a dimension or as a resource id and resolve it. Most of
 * them go through the application-wide IxriTecApplication.context, so no local context is needed,
 * but resources resolve against the application context rather than an activity. Conversions
 * between dp and pixels use the system display density.
 */
package com.ixritec.common.util.helpers

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.util.getFromHtml
import kotlin.math.roundToInt

/**
 * Rounded to whole pixels, so at density 1.5 10.asPx() gives 15.
 */
fun Int.asPx(): Int = this.times(density).roundToInt()

/**
 * At density 1.5, 10.asDp() is 6.67, which rounds to 7.
 */
fun Int.asDp(): Int = this.div(density).roundToInt()

/**
 * Read on every call from the system resources, so it follows the device display and not any
 * per-context configuration.
 */
private val density: Float
    get() = Resources.getSystem().displayMetrics.density

/**
 * When root is given, the inflated layout is attached to it and the returned View is root, not the
 * new layout.
 */
fun Int.inflateLayout(ctx: Context = IxriTecApplication.context, root: ViewGroup? = null): View {
    return LayoutInflater.from(ctx).inflate(this, root)
}

fun Int.asAnim() =
    AnimationUtils.loadAnimation(IxriTecApplication.context, this)

/**
 * Each call loads a new Animation instance, so setting its duration does not affect other users of
 * the same resource.
 */
fun Int.asAnim(duration: Long) = this.asAnim().also {
    it.duration = duration
}

fun Int.asColor() =
    ContextCompat.getColor(IxriTecApplication.context, this)

fun Int.asColorStateList(): ColorStateList? =
    ContextCompat.getColorStateList(IxriTecApplication.context, this)

fun Int.asString(context: Context = IxriTecApplication.context): String =
    context.resources.getString(this)

fun Int.asStringArray(context: Context = IxriTecApplication.context): Array<String> =
    context.resources.getStringArray(this)

/**
 * The text is parsed as HTML, so any markup or entities in the string are interpreted as well.
 */
fun Int.asUnderlinedString(): Spanned =
    "<u>${IxriTecApplication.context.resources.getString(this)}</u>".getFromHtml()

fun String.asUnderlinedString(): Spanned = "<u>${this}</u>".getFromHtml()

/**
 * Formats this string resource with the given args. Look at [java.lang.String.format] for details of the method
 */
fun Int.asFormattedString(vararg args: Any?) =
    String.format(IxriTecApplication.context.getString(this), *args)

/**
 * Uses the resource string as a format pattern, filling its specifiers from args.
 */
fun Int.asString(vararg args: Any?): String =
    IxriTecApplication.context.getString(this, *args)

fun Int.asDrawable(): Drawable? =
    ContextCompat.getDrawable(IxriTecApplication.context, this)

/**
 * getQuantityString with only a quantity picks the plural form but does not format it, so
 * placeholders such as %d stay unfilled.
 */
fun Int.asQuantityString(quantity: Int) =
    IxriTecApplication.context.resources.getQuantityString(this, quantity)
