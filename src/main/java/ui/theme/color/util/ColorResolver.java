package ui.theme.color.util;

import android.content.Context;
import android.content.res.ColorStateList;

import com.afollestad.materialdialogs.util.DialogUtils;

/**
 * Turns a colour into the state list MaterialDialog uses for its action buttons: the colour
 * itself, and the same colour at 40% alpha while a button is disabled. A colour of 0 falls back
 * to the theme's primary text colour.
 */
public final class ColorResolver {

    private ColorResolver() {
    }

    public static ColorStateList resolve(Context context, int color) {
        return DialogUtils.getActionTextStateList(context, color);
    }
}
