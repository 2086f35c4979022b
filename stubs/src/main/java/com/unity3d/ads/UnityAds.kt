// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): only the calls the app makes. It
// has an ad only when a test sets one, and showing it finishes at once.
package com.unity3d.ads

import android.app.Activity

object UnityAds {
    var adReady = false

    /**
     * Ignores placementId; the real SDK answers per placement.
     */
    fun isReady(placementId: String) = adReady

    fun show(activity: Activity, placementId: String, onFinish: () -> Unit) {
        adReady = false
        onFinish()
    }
}
