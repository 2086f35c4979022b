/*
 * Small animation helpers: an interpolator that reverses progress and a listener with empty
 * callbacks.
 */
package com.ixritec.common.gui.util.animations

import android.view.animation.Animation
import android.view.animation.Interpolator

/**
 * Runs an animation backwards.
 */
class ReverseInterpolator : Interpolator {
    /**
     * For example, progress 0.25 maps to 0.75, so the animation starts at its end state.
     */
    override fun getInterpolation(input: Float) = 1f - input
}

open class SimpleAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
