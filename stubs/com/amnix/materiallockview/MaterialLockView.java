// Stand-in for the unserved MaterialLockView library: a 3x3 pattern grid that follows the finger,
// joins the touched cells and reports the finished pattern to its listener.
package com.amnix.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing starts on ACTION_DOWN and ends on ACTION_UP; every cell the finger passes close to the
 * centre of is added once. The pattern string holds one digit per cell in drawing order, 1 to 9
 * counted row by row from the top left.
 */
public class MaterialLockView extends View {

    /**
     * One of the nine grid points.
     */
    public static class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * How the drawn pattern is shown: Wrong draws it in red.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        /**
         * Called when the finger lifts after touching at least one cell.
         */
        void onPatternDetected(List<Cell> pattern, String simplePattern);
    }

    private static final int DOT_COLOR = 0xB3FFFFFF;
    private static final int CORRECT_COLOR = 0xFFFFFFFF;
    private static final int WRONG_COLOR = 0xFFF44336;

    private final Cell[][] cells = new Cell[3][3];
    private final boolean[][] selected = new boolean[3][3];
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean pathVisible = true;
    private boolean inProgress;
    private float touchX;
    private float touchY;
    private OnPatternListener onPatternListener;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                cells[row][column] = new Cell(row, column);
            }
        }
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * With false (stealth) neither the path nor the touched cells are drawn.
     */
    public void setPathVisible(boolean pathVisible) {
        this.pathVisible = pathVisible;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                selected[row][column] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /**
     * The cell whose centre lies within 0.35 of a cell size of (x, y), or null.
     */
    private Cell cellAt(float x, float y) {
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth);
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float radius = Math.min(cellWidth, cellHeight) * 0.35f;
        return dx * dx + dy * dy <= radius * radius ? cells[row][column] : null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // Only the cell under the finger is added, so a cell the path crosses between two touched
        // ones (2 when going from 1 straight to 3) stays out of the pattern in this stub. The
        // library's grid, like the platform's LockPatternView, adds such a cell on the way.
        if (cell != null && !selected[cell.row][cell.column]) {
            selected[cell.row][cell.column] = true;
            pattern.add(cell);
        }
    }

    private String patternToString() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            builder.append(cell.row * 3 + cell.column + 1);
        }
        return builder.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inProgress = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchX = event.getX();
                touchY = event.getY();
                addCellAt(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    touchX = event.getX();
                    touchY = event.getY();
                    addCellAt(touchX, touchY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    addCellAt(event.getX(), event.getY());
                    invalidate();
                    if (!pattern.isEmpty() && onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<>(pattern), patternToString());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square by default: as large as the room given in both directions allows.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        if (size == Integer.MAX_VALUE) {
            size = (int) (280 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellSize = Math.min(cellWidth(), cellHeight());
        int pathColor = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;
        if (pathVisible && !pattern.isEmpty()) {
            pathPaint.setColor(pathColor);
            pathPaint.setStrokeWidth(cellSize * 0.05f);
            Cell previous = null;
            for (Cell cell : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.column), centerY(previous.row),
                            centerX(cell.column), centerY(cell.row), pathPaint);
                }
                previous = cell;
            }
            if (inProgress) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, pathPaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (pathVisible && selected[row][column]) {
                    dotPaint.setColor(pathColor);
                    canvas.drawCircle(centerX(column), centerY(row), cellSize * 0.12f, dotPaint);
                } else {
                    dotPaint.setColor(DOT_COLOR);
                    canvas.drawCircle(centerX(column), centerY(row), cellSize * 0.06f, dotPaint);
                }
            }
        }
    }
}
