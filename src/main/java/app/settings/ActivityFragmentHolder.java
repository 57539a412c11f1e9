/*
 * Pairs a fragment and an activity for DialogUtils callbacks; the fragment may be null, as
 * showWriteAccessDialog passes only an activity.
 */
package app.settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

final class ActivityFragmentHolder implements DialogUtils.Callback {

    final Fragment fragment;

    final AppCompatActivity activity;

    ActivityFragmentHolder(Fragment fragment, AppCompatActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }
}
