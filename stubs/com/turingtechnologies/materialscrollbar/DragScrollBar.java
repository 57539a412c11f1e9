// Stand-in for the unserved MaterialScrollBar library: a scroll bar beside a RecyclerView whose
// handle follows the list and can be dragged to jump through it.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Place it over the right edge of the RecyclerView, as tall as the list. The handle is drawn at the
 * right of the view in the handle-off colour, and in the handle colour while dragged; touching or
 * dragging anywhere on the view scrolls the list to the same fraction of its items. It draws
 * nothing while the list fits on screen.
 */
public class DragScrollBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchWidth;
    private final float handleWidth;
    private final float minHandleHeight;
    private int handleColor = 0xFF9E9E9E;
    private int handleOffColor = 0xFF9E9E9E;
    private RecyclerView recyclerView;
    private AlphabetIndicator indicator;
    private boolean addSpaceForBar;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            invalidate();
        }
    };

    private final RecyclerView.ItemDecoration indicatorDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!dragging || indicator == null || parent.getChildCount() == 0
                    || !(parent.getAdapter() instanceof INameableAdapter)) {
                return;
            }
            int position = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Character letter = ((INameableAdapter) parent.getAdapter()).getCharacterForElement(position);
            if (letter == null) {
                return;
            }
            float handleHeight = handleHeight(parent.getHeight());
            float centerY = handleTop(parent.getHeight(), handleHeight) + handleHeight / 2;
            float right = parent.getWidth() - (addSpaceForBar ? getWidth() : 0);
            indicator.draw(canvas, right, centerY, parent.getHeight(), String.valueOf(letter), handleColor);
        }
    };

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchWidth = 24 * density;
        handleWidth = 6 * density;
        minHandleHeight = 48 * density;
    }

    /**
     * Follows the given list from now on, in place of any list set before.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.removeItemDecoration(indicatorDecoration);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(indicatorDecoration);
        invalidate();
    }

    /**
     * Shows the indicator while dragging; with addSpaceForBar it sits left of this view instead
     * of under it.
     */
    public void setIndicator(AlphabetIndicator indicator, boolean addSpaceForBar) {
        this.indicator = indicator;
        this.addSpaceForBar = addSpaceForBar;
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }

    /**
     * The handle colour while dragged; also the indicator's colour.
     */
    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    /**
     * The handle colour while not dragged.
     */
    public void setHandleOffColor(int color) {
        handleOffColor = color;
        invalidate();
    }

    private boolean isScrollable() {
        return recyclerView != null
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    private float handleHeight(float trackHeight) {
        float range = recyclerView.computeVerticalScrollRange();
        float extent = recyclerView.computeVerticalScrollExtent();
        return Math.min(trackHeight, Math.max(minHandleHeight, trackHeight * extent / range));
    }

    private float handleTop(float trackHeight, float handleHeight) {
        float range = recyclerView.computeVerticalScrollRange();
        float extent = recyclerView.computeVerticalScrollExtent();
        float offset = recyclerView.computeVerticalScrollOffset();
        float fraction = Math.max(0f, Math.min(1f, offset / (range - extent)));
        return (trackHeight - handleHeight) * fraction;
    }

    private void scrollListTo(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || getHeight() == 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, y / getHeight()));
        int position = Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isScrollable()) {
                    return false;
                }
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Any touch on the bar jumps the list to that fraction, unlike the library's
                // DragScrollBar, which moves the list only when its handle is dragged.
                scrollListTo(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                scrollListTo(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                return dragging;
        }
        invalidate();
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) touchWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isScrollable()) {
            return;
        }
        float handleHeight = handleHeight(getHeight());
        float top = handleTop(getHeight(), handleHeight);
        paint.setColor(dragging ? handleColor : handleOffColor);
        float radius = handleWidth / 2;
        canvas.drawRoundRect(new RectF(getWidth() - handleWidth, top, getWidth(), top + handleHeight), radius, radius, paint);
    }
}
