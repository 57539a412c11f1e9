/*
 * Shows a color chooser dialog whose grid of circular swatches is colored from the colors array
 * resource, one entry per child of the grid. show stores the listener, puts the preselected index
 * and showpro flag into the arguments and shows the fragment. onCreateDialog then reads them back,
 * builds each swatch's pressed and unpressed backgrounds and reveals the first child of the
 * preselected swatch only. Tapping a swatch reports its index, its color and a darkened variant as
 * the accent, then dismisses. With showpro on, a positive button calls onStoreRequested instead,
 * and because autoDismiss is off that button leaves the dialog open.
 */
package app.colorpicker;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;

import com.tools.applock.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ColorPickerDialog extends DialogFragment implements View.OnClickListener {

    public interface ColorPickerListener {
        /**
         * Callback for when the user chooses a color.
         *
         * @param index the index of the chosen color
         * @param primaryColor the chosen color
         */
        void onColorSelected(int index, int primaryColor, int accentColor);

        /**
         * Callback for when the user presses the positive button.
         */
        void onStoreRequested();
    }

    /**
     * Kept only in this instance, not in the arguments, so a copy recreated by the fragment
     * manager has no listener and taps just dismiss.
     */
    private ColorPickerListener listener;

    private int[] colors;

    //Darken color by lowering its brightness by 10%
    private int darken(int hex) {
        // Example: an HSV value of 0.8 becomes 0.72 while hue and saturation stay; the result is
        // always fully opaque.
        float[] hsv = new float[3];
        Color.colorToHSV(hex, hsv);
        hsv[2] *= 0.9f;
        hex = Color.HSVToColor(hsv);
        return hex;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must already be set, as show does, or getArguments returns null here.
        boolean showPro = getArguments().getBoolean("showpro", true);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.color_chooser)
                .autoDismiss(false)
                .customView(R.layout.dialog_color_chooser, false);

        if (showPro) {
            builder.positiveText(R.string.playstore);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    if (listener != null) {
                        listener.onStoreRequested();
                    }
                }
            });
        }

        MaterialDialog dialog = builder.build();

        // Entries without a color read as 0; recycling returns the TypedArray for reuse once the
        // copy is made.
        TypedArray ta = getActivity().getResources().obtainTypedArray(R.array.colors);
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        GridLayout grid = dialog.getCustomView().findViewById(R.id.grid);

        int preselectedIndex = getArguments().getInt("preselect", -1);

        // Iterates grid children, so the layout must not have more children than the colors array
        // has entries, or colors[i] throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) grid.getChildAt(i);
            // The index tag is how onClick finds this swatch's color.
            child.setTag(i);
            child.setOnClickListener(this);
            child.getChildAt(0).setVisibility(
                    preselectedIndex == i ? View.VISIBLE : View.GONE);

            final int color = colors[i];

            ShapeDrawable defaultDrawable = new ShapeDrawable(new OvalShape());
            defaultDrawable.getPaint().setColor(color);

            ShapeDrawable pressedDrawable = new ShapeDrawable(new OvalShape());
            pressedDrawable.getPaint().setColor(darken(color));

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, defaultDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

            // On API 21 and later the state list sits inside a ripple colored with the darkened
            // shade when not pressed and the base color when pressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                };
                int[] rippleColors = new int[]{darken(colors[i]), colors[i]};
                ColorStateList colorList = new ColorStateList(states, rippleColors);
                RippleDrawable ripple = new RippleDrawable(colorList, stateListDrawable, null);
                child.setBackground(ripple);
            } else {
                child.setBackground(stateListDrawable);
            }
        }

        return dialog;
    }

    public void show(AppCompatActivity activity, int preselectedIndex,
                     ColorPickerListener listener, boolean showPro) {
        this.listener = listener;
        Bundle args = new Bundle();
        args.putInt("preselect", preselectedIndex);
        args.putBoolean("showpro", showPro);
        setArguments(args);
        show(activity.getSupportFragmentManager(), "COLOR_SELECTOR");
    }

    @Override
    public void onClick(View v) {
        // Only views given an index tag react; clicks on anything else are ignored.
        if (v.getTag() != null) {
            Integer index = (Integer) v.getTag();
            if (listener != null)
                listener.onColorSelected(index, colors[index], darken(colors[index]));
            dismiss();
        }
    }

}
