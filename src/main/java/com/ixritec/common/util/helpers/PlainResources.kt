/*
 * Each function only forwards to the Int extension of the same name in this package.
 */
package com.ixritec.common.util.helpers

// The plain forms of the Int extensions, for callers that pass the resource or value as argument

fun asString(res: Int) = res.asString()

fun asFormattedString(res: Int, vararg args: Any?) = res.asFormattedString(*args)

fun asPx(value: Int) = value.asPx()

fun asColor(res: Int) = res.asColor()
