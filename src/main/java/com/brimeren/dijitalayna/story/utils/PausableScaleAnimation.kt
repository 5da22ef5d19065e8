/*
 * A ScaleAnimation that can freeze partway through. While it is paused, getTransformation records
 * the elapsed time once and then keeps pushing startTime forward so progress stays put. resume()
 * only clears the flag, and the animation continues from the same point.
 */
package com.brimeren.dijitalayna.story.utils

import android.view.animation.ScaleAnimation
import android.view.animation.Transformation

class PausableScaleAnimation(
    fromX: Float,
    toX: Float,
    fromY: Float,
    toY: Float,
    pivotXType: Int,
    pivotXValue: Float,
    pivotYType: Int,
    pivotYValue: Float
) : ScaleAnimation(
    fromX,
    toX,
    fromY,
    toY,
    pivotXType,
    pivotXValue,
    pivotYType,
    pivotYValue
) {
    private var mElapsedAtPause: Long = 0
    private var mPaused = false
    override fun getTransformation(
        currentTime: Long,
        outTransformation: Transformation,
        scale: Float
    ): Boolean {
        // While paused, keep shifting the start time so the elapsed time stays frozen
        if (mPaused && mElapsedAtPause == 0L) {
            // For example, startTime 1000 and currentTime 1800 record 800. A later frame at 2500
            // sets startTime to 1700, so the elapsed time is still 800.
            mElapsedAtPause = currentTime - startTime
        }
        if (mPaused) startTime = currentTime - mElapsedAtPause
        return super.getTransformation(currentTime, outTransformation, scale)
    }

    fun pause() {
        if (mPaused) return
        mElapsedAtPause = 0
        mPaused = true
    }

    fun resume() {
        mPaused = false
    }
}
