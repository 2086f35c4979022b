/*
 * Shared helpers: app texts read from string resources, currency words chosen through plural
 * resources, and shortcuts for the clipboard, HTML, toasts, the keyboard and reading an error body
 * as a BaseResponse. All the currency helpers funnel into currencyStr, which picks the plural form
 * for the amount and optionally puts the amount in front; the no-argument forms pass MANY to get
 * the plural word.
 */
package com.ixritec.common.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ixritec.common.R
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.util.helpers.asQuantityString
import com.ixritec.common.util.helpers.asString

fun appName() = R.string.app_name.asString()

fun gameName() = R.string.game_name.asString()

fun userNameType() = R.string.user_name_type.asString()

fun supportEmail() = R.string.support_email.asString()

/**
 * The currency word for an amount, full or short, with the amount before it when asked; without
 * an amount, the plural word.
 */
fun fullCurrencyStr() = fullCurrencyStr(MANY, false)

fun fullCurrencyStr(amount: Int, withAmount: Boolean) = currencyStr(R.plurals.currency_full, amount, withAmount)

/**
 * The plural form comes from the amount cut to an Int, but the text keeps the Double: 12.5 with
 * withAmount and short gives "12.5" followed by the short word for 12.
 */
fun fullCurrencyStr(amount: Double, withAmount: Boolean, short: Boolean): String {
    val word = if (short) shortCurrencyStr(amount.toInt(), false) else fullCurrencyStr(amount.toInt(), false)
    return if (withAmount) "$amount $word" else word
}

fun shortCurrencyStr() = shortCurrencyStr(MANY, false)

fun shortCurrencyStr(amount: Int, withAmount: Boolean) = currencyStr(R.plurals.currency_short, amount, withAmount)

fun Int.shortCurrencyStr() = shortCurrencyStr(this, true)

/**
 * Passed as the quantity so that the plurals lookup returns the plural form.
 */
private const val MANY = 2

private fun currencyStr(pluralsRes: Int, amount: Int, withAmount: Boolean): String {
    val word = pluralsRes.asQuantityString(amount)
    return if (withAmount) "$amount $word" else word
}

/**
 * Capitalises only the first letter of the full word.
 */
fun fullCurrencyTextStr() = fullCurrencyStr().replaceFirstChar { it.uppercase() }

fun shortCurrencyTextStr() = shortCurrencyStr()

fun menuCurrencyTextStr() = fullCurrencyTextStr()

/**
 * This is a getter, so each read looks the word up again.
 */
val buttonCurrencyTextStr get() = fullCurrencyStr()

/**
 * The clip's label and its text are both the given text; no toast is shown when silent is set.
 */
fun Context.copyToBuffer(text: String, silent: Boolean = false, messageRes: Int = R.string.promo_code_copied) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    if (!silent) Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
}

fun <T : View> View.findChild(id: Int): T = findViewById(id)

fun String.getFromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Renames the getter on the JVM, where it would otherwise clash with the getFromHtml function
 * above.
 */
@get:JvmName("fromHtml")
val String.fromHtml: Spanned get() = getFromHtml()

/**
 * Yields null only on malformed JSON; the result fills just exception, since BaseResponse has no
 * other field.
 */
fun String.parseErrorBodyAsResponseOrNull(): BaseResponse? = try {
    Gson().fromJson(this, BaseResponse::class.java)
} catch (e: JsonSyntaxException) {
    null
}

fun Fragment.toast(res: Int) = toast(res.asString())

fun Fragment.toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()

fun Fragment.hideKeyboard() {
    // With no view yet, or none any more, there is no window token, so nothing is hidden.
    val view = view ?: return
    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
