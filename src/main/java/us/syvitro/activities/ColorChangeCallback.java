package us.syvitro.activities;

import app.colorpicker.ColorPickerDialog;
import app.colorpicker.SimpleColorPickerDialog;
import app.lock.ui.AppUtils;

/**
 * Forwards a pick from ColorPickerDialog the way showColorPickerDialog does: type 0 goes to the
 * primary hook and any other type to the secondary hook, then to the outer listener, which may be
 * null. The store button opens this app's store page.
 */
final class ColorChangeCallback implements ColorPickerDialog.ColorPickerListener {

    private final BaseSettingsActivity activity;
    private final int type;
    private final SimpleColorPickerDialog.SimpleColorListener listener;

    ColorChangeCallback(BaseSettingsActivity activity, int type, SimpleColorPickerDialog.SimpleColorListener listener) {
        this.activity = activity;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onColorSelected(int index, int primaryColor, int accentColor) {
        if (type == 0) {
            activity.onPrimaryColorSelected(primaryColor, index);
        } else {
            activity.onSecondaryColorSelected(primaryColor, index);
        }
        if (listener != null) {
            listener.onColorSelected(index, primaryColor, accentColor);
        }
    }

    @Override
    public void onStoreRequested() {
        AppUtils.openPlayStore(activity, activity.getPackageName());
    }
}
