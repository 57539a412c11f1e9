/*
 * Frame layout that sizes itself around a VerticalSeekBar held as its first child and positions
 * that bar whenever its own size changes. onMeasure measures the bar, swapping the width and
 * height specs when the bar turns itself by view rotation, and takes the bar's size as its own
 * unless its width is exact. onSizeChanged then measures the bar again against the new size. It
 * either rotates and shifts the bar by translation, or pins it to the top left with a margin that
 * centres it. Each method looks the bar up afresh through findSeekBar, so a first child of any
 * other type is ignored.
 */
package us.lanlelin.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.view.ViewCompat;

public class VerticalSeekBarWrapper extends FrameLayout {
    public VerticalSeekBarWrapper(final Context context, final AttributeSet attr) {
        this(context, attr, 0);
    }

    public VerticalSeekBarWrapper(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {

        final SeekBar seekBar = findSeekBar();

        final int widthSpecMode = MeasureSpec.getMode(widthSpec);
        if (seekBar != null && widthSpecMode != MeasureSpec.EXACTLY) {

            final int width;
            final int height;

            final VerticalSeekBar vSeek = findSeekBar();
            if (vSeek!=null && vSeek.usesViewRotation()) {

                // A rotated bar lies on its side, so it is measured with the height spec as its
                // width and the width spec as its height, and its measured height becomes this
                // layout's width. Example: a bar measured 300 wide and 40 tall gives a wrapper 40
                // wide and 300 tall.
                seekBar.measure(heightSpec, widthSpec);
                width = seekBar.getMeasuredHeight();
                height = seekBar.getMeasuredWidth();

            } else {

                seekBar.measure(widthSpec, heightSpec);
                width = seekBar.getMeasuredWidth();
                height = seekBar.getMeasuredHeight();

            }

            // resolveSizeAndState clamps each wanted size to the parent's spec, so an AT_MOST
            // limit smaller than the bar wins over the bar's size.
            setMeasuredDimension(ViewCompat.resolveSizeAndState(width, widthSpec, 0),
                    View.resolveSizeAndState(height, heightSpec, 0));

        } else {

            super.onMeasure(widthSpec, heightSpec);

        }

    }

    /**
     * Runs when the wrapper's size changes, and lays the bar out for the new width and height.
     */
    @Override
    protected void onSizeChanged(final int width, final int height,
                                 final int oldWidth, final int oldHeight) {

        final VerticalSeekBar vSeek = findSeekBar();
        if (vSeek != null && vSeek.usesViewRotation()) {
            /* seekBar's width = parent's height */
            final SeekBar seekBar = findSeekBar();
            if (seekBar!=null) {

                // The rotated bar's length is the wrapper's height, so it is measured at exactly
                // that length, with its thickness capped by the wrapper's width.
                seekBar.measure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST));

            }

            /* Update rotated seekBar's layout size */

            final VerticalSeekBar rotatedBar = findSeekBar();
            if (rotatedBar != null) {

                final int rotatedOrientation = rotatedBar.getRotationAngle();

                final ViewGroup.LayoutParams params = rotatedBar.getLayoutParams();
                // The layout params are rewritten so that the next layout pass also makes the bar
                // as long as the wrapper is tall.
                params.width = height;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rotatedBar.setLayoutParams(params);

                final int rotatedHeight;
                final int rotatedWidth;

                // Only angles of 90 and 270 get a rotation and a translation; any other value
                // leaves the bar's rotation and translation as they were.
                switch (rotatedOrientation) {

                    case 90:

                        rotatedHeight = ViewCompat.getMeasuredHeightAndState(rotatedBar);
                        rotatedBar.setRotation(90);
                        // Rotation turns the bar about its centre, which sits at x = height / 2,
                        // so a shift of -(height - width) / 2 moves that centre to width / 2.
                        // Example: a 100 by 400 wrapper gives -(400 - 100) / 2 = -150, moving the
                        // centre from 200 to 50.
                        rotatedBar.setTranslationX(-(height - width) / 2);
                        rotatedBar.setTranslationY((height / 2) - rotatedHeight);
                        break;

                    case 270:

                        rotatedWidth = ViewCompat.getMeasuredWidthAndState(rotatedBar);
                        rotatedBar.setRotation(-90);
                        rotatedBar.setTranslationX(-(height - width) / 2);
                        rotatedBar.setTranslationY((height / 2) - rotatedWidth);
                        break;

                }

            }

            super.onSizeChanged(width, height, oldWidth, oldHeight);

        } else {

            // Without view rotation the bar stays upright in layout: it gets the wrapper's full
            // height and a wrapped width.
            final SeekBar seekBar = findSeekBar();
            if (seekBar!=null) {

                final LayoutParams params = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                params.height = height;

                seekBar.setLayoutParams(params);

                // Two zero specs are UNSPECIFIED in both directions, so this first pass gives the
                // bar's natural width, which the centring margin below uses.
                seekBar.measure(0, 0);

                final int measuredWidth = seekBar.getMeasuredWidth();

                seekBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                // Top-left gravity makes leftMargin an offset from the left edge. Example: a
                // 100-wide wrapper and a 30-wide bar give (100 - 30) / 2 = 35, and a bar wider
                // than the wrapper gives a negative margin.
                params.gravity = Gravity.LEFT | Gravity.TOP;
                // Center the seekBar horizontally within the wrapper
                params.leftMargin = (width - measuredWidth) / 2;
                seekBar.setLayoutParams(params);
            }
            super.onSizeChanged(width, height, oldWidth, oldHeight);

        }

    }

    /**
     * Returns the first child only when it is a VerticalSeekBar. An empty layout, or a first child
     * of any other type, gives null, and every caller checks for that.
     */
    private VerticalSeekBar findSeekBar() {
        VerticalSeekBar vSeekBar = null;
        final View seekBar = getChildCount() > 0 ? getChildAt(0) : null;
        if (seekBar instanceof VerticalSeekBar) {
            vSeekBar = (VerticalSeekBar) seekBar;
        }
        return vSeekBar;
    }

}
