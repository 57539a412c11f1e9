package app.settings;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ui.theme.color.util.ColorResolver;

/**
 * Builds MaterialDialogs with the app's accent on the buttons and shows them only while the
 * activity can still host a window.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Does nothing for a finishing activity; a window that can no longer be attached is logged
     * instead of crashing the caller.
     */
    public static void showDialogSafely(Activity activity, MaterialDialog dialog) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private static MaterialDialog.Builder themedBuilder(Activity activity, int title, String content,
                                                        int positive, int negative, final ButtonCallback callback) {
        int accent = ThemeManager.getInstance().getAccentColor();
        return new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(positive)
                .negativeText(negative)
                .positiveColor(ColorResolver.resolve(activity, accent))
                .negativeColor(ColorResolver.resolve(activity, accent))
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onButton(dialog, which);
                    }
                });
    }

    /**
     * Every button, positive or negative, is reported to callback with its DialogAction.
     */
    public static void showThemedDialog(Activity activity, int title, String content, int positive,
                                        int negative, ButtonCallback callback) {
        showDialogSafely(activity, themedBuilder(activity, title, content, positive, negative, callback).build());
    }

    /**
     * Same dialog as showThemedDialog, tagged with the caller's string so the dialog can be told
     * apart (MaterialDialog.getTag()).
     */
    public static void showConfirmDialog(Activity activity, String tag, int title, String content, int positive,
                                         int negative, ButtonCallback callback) {
        showDialogSafely(activity, themedBuilder(activity, title, content, positive, negative, callback)
                .tag(tag)
                .build());
    }

    /**
     * A single-line input prefilled with prefill. The text reaches callback only on the positive
     * button.
     */
    public static void showInputDialog(Activity activity, int title, String prefill, int positive,
                                       int negative, final InputCallback callback) {
        int accent = ThemeManager.getInstance().getAccentColor();
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(title)
                .positiveText(positive)
                .negativeText(negative)
                .positiveColor(ColorResolver.resolve(activity, accent))
                .negativeColor(ColorResolver.resolve(activity, accent))
                .widgetColor(accent)
                .input(null, prefill, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        callback.onInput(dialog, input.toString());
                    }
                })
                .build();
        showDialogSafely(activity, dialog);
    }

    /**
     * Marks what a dialog's button listeners are given to act on, such as ActivityFragmentHolder.
     */
    public interface Callback {
    }

    public interface ButtonCallback {
        void onButton(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, String input);
    }
}
