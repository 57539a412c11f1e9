package us.lanlelin.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar turned upright by 90 degrees, clockwise, so the top is 0. Inside a
 * VerticalSeekBarWrapper the wrapper turns it with view rotation; anywhere else, and in the
 * layout editor, the bar measures, draws and tracks touches rotated itself.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always 90: the bar is turned clockwise.
     */
    public int getRotationAngle() {
        return 90;
    }

    public boolean usesViewRotation() {
        return !isInEditMode() && getParent() instanceof VerticalSeekBarWrapper;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (usesViewRotation()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Measured as a horizontal bar along the height, then reported with the sides swapped.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (usesViewRotation()) {
            super.onSizeChanged(w, h, oldw, oldh);
        } else {
            super.onSizeChanged(h, w, oldh, oldw);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (!usesViewRotation()) {
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (usesViewRotation()) {
            return super.onTouchEvent(event);
        }
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * The track runs along the height, less the paddings that the unrotated bar has at its ends.
     */
    private void trackTouch(MotionEvent event) {
        int length = getHeight() - getPaddingLeft() - getPaddingRight();
        if (length <= 0) {
            return;
        }
        float offset = event.getY() - getPaddingLeft();
        float fraction = Math.max(0f, Math.min(1f, offset / length));
        setProgress(Math.round(fraction * getMax()));
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed from the view size; run the swapped size change again so it is
        // placed along the height.
        if (!usesViewRotation()) {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }
}
