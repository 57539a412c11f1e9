/*
 * Collects a four-digit PIN twice through a PinLockView and, when both entries match, stores it in
 * SettingsStore with unlock mode 0. The action string is read from the "action" argument and
 * defaults to action_create. It works as a small state machine: after the first entry,
 * action_create moves to action_save and action_change moves to action_change_save. A confirmed
 * save opens SecurityQuestionFragment in the host's container, while a confirmed change finishes
 * the host. Progress steps are pushed to LockCreatorActivity.updateIndicator as the flow advances.
 */
package us.renmeto.applockmaterial.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.tools.applock.R;

import us.renmeto.applockmaterial.activities.LockCreatorActivity;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;

public class PinSetupFragment extends StorageFragment {


    /**
     * Resolved lazily when an activity is attached. The listener uses it for SettingsStore access,
     * indicator updates and navigation.
     */
    private AppCompatActivity hostActivity;
    /**
     * The first PIN entry, kept until the confirming entry is compared against it.
     */
    private String firstPassword;
    private PinLockView pinLockView;
    private TextView messageView;
    /**
     * The current step. The listener rewrites it after the first entry, so it carries state across
     * onComplete calls.
     */
    private String action = "action_create";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hostActivity is resolved here and again in onViewCreated, whichever first runs with an
        // activity attached. The cast requires the host to be an AppCompatActivity.
        if (hostActivity == null) {
            if (getActivity() != null) {
                hostActivity = (AppCompatActivity) getActivity();
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pinLockView = view.findViewById(R.id.pin_lock_view);
        IndicatorDots indicatorDots = view.findViewById(R.id.indicator_dots);
        messageView = view.findViewById(R.id.text);

        if (getArguments() != null) {
            action = getArguments().getString("action", "action_create");
        }

        // Only action_create and action_save set a prompt here. action_change keeps whatever text
        // the layout gives this view.
        switch (action) {
            case "action_create":
                messageView.setText(R.string.enter_new_password);
                break;
            case "action_save":
                messageView.setText(R.string.reenter_new_password);
                break;
        }

        if (hostActivity == null) {
            if (getActivity() != null) {
                hostActivity = (AppCompatActivity) getActivity();
            }
        }
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);
        // With length 4, onComplete fires once four digits are entered and receives the whole PIN.
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(pinLockView.getContext(), R.color.white));
    }

    private PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            Log.d("PinLockView", "Pin complete");
            switch (action) {
                // The create flow casts without a check, so it requires a LockCreatorActivity
                // host. Resetting clears the dots, so the second entry starts empty.
                case "action_create":
                    firstPassword = pin;
                    messageView.setText(R.string.reenter_new_password);
                    pinLockView.resetPinLockView();
                    action = "action_save";
                    ((LockCreatorActivity) hostActivity).updateIndicator("2");

                    break;
                case "action_change":
                    firstPassword = pin;
                    messageView.setText(R.string.reenter_new_password);
                    pinLockView.resetPinLockView();
                    action = "action_change_save";
                    // The change flow can be hosted by another activity, which has no indicator.
                    if (hostActivity instanceof LockCreatorActivity) {
                        ((LockCreatorActivity) hostActivity).updateIndicator("2");
                    }
                    break;
                case "action_save":
                    // On a mismatch, action stays action_save and firstPassword is kept, so each
                    // later entry is compared against the same first PIN. A null firstPassword, as
                    // when the fragment starts directly in action_save, never matches.
                    boolean equals = firstPassword != null && firstPassword.equals(pin);

                    if (!equals) {
                        messageView.setText(R.string.password_match_error);

                    } else {

                        SettingsStore.getInstance(hostActivity).setPassword(pin);
                        // Mode 0 is the value LockSettingsFragment labels as password.
                        SettingsStore.getInstance(hostActivity).setUnlockMode(0);
                        ((LockCreatorActivity) hostActivity).updateIndicator("3");
                        // addToBackStack lets Back return from the security question step to this
                        // fragment.
                        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new SecurityQuestionFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }

                    break;

                case "action_change_save":

                    // Same comparison as action_save: on a mismatch the step and first PIN are
                    // kept for the next try.
                    equals = firstPassword != null && firstPassword.equals(pin);
                    if (!equals) {
                        messageView.setText(R.string.password_match_error);

                    } else {
                        SettingsStore.getInstance(hostActivity).setPassword(pin);
                        SettingsStore.getInstance(hostActivity).setUnlockMode(0);
                        // The change flow can be hosted by another activity. Only a
                        // LockCreatorActivity gets RESULT_OK and the openMain call. finish()
                        // does not destroy the activity at once, so it can still be passed to
                        // Navigator afterwards.
                        if (hostActivity instanceof LockCreatorActivity) {
                            LockCreatorActivity creatorActivity = (LockCreatorActivity) hostActivity;
                            creatorActivity.setResult(Activity.RESULT_OK);
                            creatorActivity.finish();
                            Navigator.openMain(hostActivity);
                        } else {
                            hostActivity.finish();
                        }

                    }
                    break;
            }
        }

        // Intermediate digits and clearing are only logged; the flow advances only in onComplete.
        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Log.d("PinLockView", "Pin changed, new length " + pinLength);

        }

        @Override
        public void onEmpty() {
            Log.d("PinLockView", "Pin empty");
        }
    };
}
