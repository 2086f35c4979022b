/*
 * App-wide settings: a store link built from the application id, and flags for a single server and
 * a required account.
 */
package com.ixritec.common.config

import com.ixritec.common.BuildConfig

object AppConfig {
    val googlePlayUrl = "https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}"

    /**
     * The game has one server, and a payout goes to the user's account.
     */
    val hasMultiserver = false
    val requireAccount = true
}

object NoCurrentPaySystemException : IllegalStateException("No current pay system")
