/*
 * A FrameLayout that, when built from code with only a Context, adds one transparent child View,
 * so the layout starts with that overlay as its single child.
 */
package us.lanlelin.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class BackgroundFrameLayout extends FrameLayout {

    private final View overlayView;
    private View rootView = this;

    public BackgroundFrameLayout(final Context context) {
        super(context);
        overlayView = new View(context);

        // Transparent background
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        addView(overlayView);
    }
}
