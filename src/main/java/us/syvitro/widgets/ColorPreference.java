package us.syvitro.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.preference.Preference;

/**
 * A preference that shows a colour as a round swatch in its icon place. The colour is only shown;
 * picking one is left to the click listener.
 */
public class ColorPreference extends Preference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows color inside a thin ring of borderColor.
     */
    public void setColor(int color, int borderColor) {
        int size = dp(32);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setSize(size, size);
        swatch.setColor(color);
        swatch.setStroke(dp(1), borderColor);
        setIcon(swatch);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
