/*
 * Rebuilds the circle from the current width and height on every draw, so a resized view needs no
 * extra handling.
 */
package com.prilavo.android.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An image view that shows its image clipped to a circle.
 */
class CircularImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * One Path reused and reset each frame, so drawing allocates nothing new.
     */
    private val circle = Path()

    override fun onDraw(canvas: Canvas) {
        circle.reset()
        // The radius is half the smaller side: a 200 by 120 view gives radius 60 centred at (100,
        // 60).
        circle.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        canvas.clipPath(circle)
        super.onDraw(canvas)
    }
}
