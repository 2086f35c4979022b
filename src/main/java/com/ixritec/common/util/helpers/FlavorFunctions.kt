/*
 * Answers which product flavor this build was made for by comparing BuildConfig.FLAVOR with fixed
 * literals. Each literal must match the Gradle flavor name exactly, including case. A renamed
 * flavor makes its check return false without any build error.
 */
package com.ixritec.common.util.helpers

import com.ixritec.common.BuildConfig

fun isFreeFire() = BuildConfig.FLAVOR == "freeFire"

/**
 * Each check compares the build's flavor with a literal, so only isFreeFire() returns true in
 * this build.
 */
fun isRoblox() = BuildConfig.FLAVOR == "roblox"

fun isDestiny2() = BuildConfig.FLAVOR == "destiny2"

fun isAmongus() = BuildConfig.FLAVOR == "amongus"

fun isApex() = BuildConfig.FLAVOR == "apex"

fun isTf2() = BuildConfig.FLAVOR == "tf2"

fun isMinecraft() = BuildConfig.FLAVOR == "minecraft"

fun isCaliber() = BuildConfig.FLAVOR == "coinsForCaliber"

fun isCrossout() = BuildConfig.FLAVOR == "crossout"

fun isGoldForTanks() = BuildConfig.FLAVOR == "goldForTanks"

fun isGooglePlayCards() = BuildConfig.FLAVOR == "googlePlayCards"

/**
 * Matches the flavor string ixritecFreecards, not a string taken from the function name, so search
 * by the literal when renaming.
 */
fun isSking() = BuildConfig.FLAVOR == "ixritecFreecards"

fun isPubcodes() = BuildConfig.FLAVOR == "ixritecPubcodes"

fun isPubcodes2() = BuildConfig.FLAVOR == "pubcodes2"

fun isWf() = BuildConfig.FLAVOR == "ixritecWf"

fun isWowsMinekopte() = BuildConfig.FLAVOR == "ixritecWowsMinekopte"

fun isWt() = BuildConfig.FLAVOR == "ixritecWt"

fun isLol() = BuildConfig.FLAVOR == "leagueOfLegends"

fun isLineage() = BuildConfig.FLAVOR == "lineage"

/**
 * minekopteWarships and ixritecWowsMinekopte are separate flavors, so this check and
 * isWowsMinekopte are never both true.
 */
fun isMinekopte() = BuildConfig.FLAVOR == "minekopteWarships"

fun isValorant() = BuildConfig.FLAVOR == "valorant"

/**
 * True for either of two flavors, coinsForCaliber or goldForTanks.
 */
fun isGld() = isCaliber() || isGoldForTanks()
