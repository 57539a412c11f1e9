package app.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Opens the system folder picker. The result comes back with request code 100, which
 * StorageUtils.handleSdCardUriResult handles; it goes to the fragment when there is one, else to
 * the activity.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class OpenDocumentTreeListener implements MaterialDialog.SingleButtonCallback {

    final ActivityFragmentHolder holder;

    OpenDocumentTreeListener(ActivityFragmentHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if (holder.fragment != null) {
            holder.fragment.startActivityForResult(intent, 100);
        } else {
            holder.activity.startActivityForResult(intent, 100);
        }
    }
}
