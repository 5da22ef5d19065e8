// Stand-in for rongi's rotate-layout (not served): a layout that draws its one child rotated by
// `angle` degrees (a multiple of 90), measuring it on swapped sides for 90 and 270.
package com.github.rongi.rotate_layout.layout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.ViewGroup

class RotateLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private val angle = (attrs?.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "angle", 0) ?: 0).mod(360)
    private val sideways get() = angle == 90 || angle == 270

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = getChildAt(0) ?: return setMeasuredDimension(0, 0)
        if (sideways) measureChild(child, heightMeasureSpec, widthMeasureSpec) else measureChild(child, widthMeasureSpec, heightMeasureSpec)
        val (w, h) = if (sideways) child.measuredHeight to child.measuredWidth else child.measuredWidth to child.measuredHeight
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = getChildAt(0) ?: return
        val left = (width - child.measuredWidth) / 2
        val top = (height - child.measuredHeight) / 2
        child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
    }

    /**
     * Only drawing is rotated, so touches reach the child at its unrotated position, whereas the
     * library maps touch points through the rotation.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(-angle.toFloat(), width / 2f, height / 2f)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
