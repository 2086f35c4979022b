package com.ixritec.common.util.helpers

// The build flavor of this app is "freeFire"

fun isFreeFire() = "freeFire" == "freeFire"

/**
 * Each check compares the fixed flavor string with a literal, so only isFreeFire() returns true in
 * this build.
 */
fun isRoblox() = "freeFire" == "roblox"

fun isDestiny2() = "freeFire" == "destiny2"

fun isAmongus() = "freeFire" == "amongus"

fun isApex() = "freeFire" == "apex"

fun isTf2() = "freeFire" == "tf2"

fun isMinecraft() = "freeFire" == "minecraft"

fun isCaliber() = "freeFire" == "coinsForCaliber"

fun isCrossout() = "freeFire" == "crossout"

fun isGoldForTanks() = "freeFire" == "goldForTanks"

fun isGooglePlayCards() = "freeFire" == "googlePlayCards"

fun isSking() = "freeFire" == "ixritecFreecards"

fun isPubcodes() = "freeFire" == "ixritecPubcodes"

fun isPubcodes2() = "freeFire" == "pubcodes2"

fun isWf() = "freeFire" == "ixritecWf"

fun isWowsMinekopte() = "freeFire" == "ixritecWowsMinekopte"

fun isWt() = "freeFire" == "ixritecWt"

fun isLol() = "freeFire" == "leagueOfLegends"

fun isLineage() = "freeFire" == "lineage"

fun isMinekopte() = "freeFire" == "minekopteWarships"

fun isValorant() = "freeFire" == "valorant"

/**
 * True for either the coinsForCaliber or the goldForTanks flavor.
 */
fun isGld() = isCaliber() || isGoldForTanks()
