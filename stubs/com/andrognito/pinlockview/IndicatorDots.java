// Stand-in for the unserved PinLockView library: the row of dots showing how many digits of the
// PIN have been typed.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one dot per PIN digit: filled for the digits typed, hollow for the rest. PinLockView
 * fills it once attached with PinLockView.attachIndicatorDots.
 */
public class IndicatorDots extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotDiameter;
    private final float dotSpacing;
    private int pinLength = 4;
    private int filledCount;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotDiameter = 14 * density;
        dotSpacing = 16 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        requestLayout();
        invalidate();
    }

    /**
     * Fills the first filledCount dots.
     */
    public void updateDot(int filledCount) {
        this.filledCount = filledCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(pinLength * dotDiameter + Math.max(0, pinLength - 1) * dotSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotDiameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = pinLength * dotDiameter + Math.max(0, pinLength - 1) * dotSpacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + (contentWidth - total) / 2 + dotDiameter / 2;
        float y = getPaddingTop() + contentHeight / 2;
        // The stroke is kept inside the dot, so filled and hollow dots have the same size.
        float hollowRadius = dotDiameter / 2 - paint.getStrokeWidth() / 2;
        for (int i = 0; i < pinLength; i++) {
            if (i < filledCount) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, dotDiameter / 2, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, hollowRadius, paint);
            }
            x += dotDiameter + dotSpacing;
        }
    }
}
