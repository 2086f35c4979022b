/*
 * Screen base that can play a rewarded UnityAds video and lets subclasses react when it is done.
 */
package com.ixritec.common.gui.base

import com.unity3d.ads.UnityAds

/**
 * A screen that may show a rewarded video first; onUnityAdsFinish runs when it ends.
 */
open class BaseOfferFragment(layoutRes: Int, title: String) : TranslatedBaseFragment(layoutRes, title, emptyMap()) {

    /**
     * Asked anew on each read; nothing is cached.
     */
    val unityAdsAvailable get() = UnityAds.isReady(PLACEMENT_ID)

    fun showUnityVideo() = UnityAds.show(requireActivity(), PLACEMENT_ID) { onUnityAdsFinish() }

    open fun onUnityAdsFinish() {}

    companion object {
        private const val PLACEMENT_ID = "rewardedVideo"
    }
}
