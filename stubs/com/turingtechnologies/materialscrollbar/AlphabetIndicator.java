// Stand-in for the unserved MaterialScrollBar library: the bubble that shows, while the handle of
// a DragScrollBar is dragged, the letter of the first visible row.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Drawn by DragScrollBar over its RecyclerView, beside the handle. The letter comes from the
 * adapter, which must implement INameableAdapter.
 */
public class AlphabetIndicator {

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private final float margin;

    public AlphabetIndicator(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = 56 * density;
        margin = 8 * density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, context.getResources().getDisplayMetrics()));
    }

    /**
     * Draws the bubble in the given colour with its right edge at right, centred on centerY but
     * kept inside the canvas height.
     */
    void draw(Canvas canvas, float right, float centerY, int canvasHeight, String text, int color) {
        float radius = size / 2;
        float cx = right - margin - radius;
        float cy = Math.max(radius, Math.min(canvasHeight - radius, centerY));
        bubblePaint.setColor(color);
        canvas.drawCircle(cx, cy, radius, bubblePaint);
        canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
