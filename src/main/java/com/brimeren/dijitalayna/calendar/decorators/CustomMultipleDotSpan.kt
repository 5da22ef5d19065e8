/*
 * Draws a row of dots under a calendar day's text as a LineBackgroundSpan. The constructors only
 * set the radius and the color array, and drawBackground spreads the dots around the cell's
 * horizontal center with a fixed step, one dot for each color.
 */
package com.brimeren.dijitalayna.calendar.decorators

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/**
 * Draws up to five colored dots under a day cell. Each dot takes its color from the matching entry
 * of the color array.
 */
class CustomMultipleDotSpan : LineBackgroundSpan {
    /**
     * The dot radius in pixels, which is also the distance of each dot's center below the line's
     * bottom.
     */
    private var radius: Float = 3F
    /**
     * One color per dot. The single-entry default of 0 draws one dot in the paint's own color.
     */
    private var color = IntArray(1)

    constructor() {
        color[0] = 0
    }

    constructor(size: Int) {
        color[0] = 0
    }

    constructor(radius: Float) {
        this.radius = radius
        color[0] = 0
    }

    constructor(radius: Float, color: IntArray) {
        this.radius = radius
        // The array is stored by reference, so later changes to it show up in the next draw.
        this.color = color
    }

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lnum: Int
    ) {

        // Dots past the fifth are dropped. For example, 7 colors draw 5 dots.
        val maxDots = if (color.size > 5) 5 else color.size
        // Fixed spacing between dot centers in pixels, independent of the radius; with a radius
        // above 10, neighbouring dots overlap.
        val incremental = 20
        // With 3 dots and a 20 px step, this starts at -20. The centers then fall at mid+20,
        // mid and mid-20.
        var initialStartPosition = -(maxDots - 1) * incremental / 2
        // Because x is the middle minus the offset, the first color lands rightmost. With 2 dots
        // the offset starts at -10, giving mid+10 and mid-10, and an empty color array draws
        // nothing.
        for (i in 0 until maxDots) {
            val oldColor = paint.color
            // A color of 0 keeps the paint's current color for this dot.
            if (color[i] != 0) {
                paint.color = color[i]
            }
            // The dot sits one radius below the line's bottom edge, so it never overlaps the
            // digits.
            canvas.drawCircle(
                ((left + right) / 2 - initialStartPosition).toFloat(),
                (bottom + radius).toFloat(),
                radius,
                paint
            )
            initialStartPosition += incremental
            // The original paint color is restored after each dot so the day text keeps its own
            // color.
            paint.color = oldColor
        }
    }

}
