/*
 * Keeps the application context in a static field so code without an activity can reach resources
 * and preferences.
 */
package com.ixritec.common.gui

import android.app.Application
import android.content.Context

class IxriTecApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set here, so reading context before Application.onCreate throws
        // UninitializedPropertyAccessException.
        context = applicationContext
    }

    companion object {
        /**
         * The app context every helper resolves resources and preferences with.
         */
        lateinit var context: Context
    }
}
