/*
 * Four-digit PIN screen that either checks an entered PIN against the stored password or runs a
 * two-step create-and-confirm flow. The intent action picks the starting step, and a missing
 * action means comparison. In the create flow, pinListener moves action from action_create to
 * action_save and keeps the first entry in firstPin between the two steps. A matching confirmation
 * stores the PIN, sets unlock mode 0, opens LockCreatorActivity with action_change_hint and closes
 * this screen.
 */
package us.renmeto.applockmaterial.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.tools.applock.R;

import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.core.ThemeResources;

public class NewPinActivity extends BaseLockActivity implements PinLockView.OnDeleteClickListener {

    private PinLockView pinLockView;
    /**
     * Current step of the flow; it starts from the launching intent but is switched to action_save
     * inside onComplete, so later completions take the confirmation branch.
     */
    private String action;
    /**
     * PIN from the create step, compared with the confirmation entry; stays null until a
     * create-step entry completes.
     */
    private String firstPin;

    /**
     * Short presses and long presses of the delete key both call showRecoverPasswordDialog with
     * mode 0.
     */
    public void onDeleteClicked() {

        showRecoverPasswordDialog(this, 0);
    }

    public void onDeleteLongClicked() {
        showRecoverPasswordDialog(this, 0);
    }

    private com.andrognito.pinlockview.PinLockListener pinListener = new com.andrognito.pinlockview.PinLockListener() {
        @Override
        public void onComplete(String pin) {
            Log.d("PinLockView", "Pin complete");
            switch (action) {
                case "action_compare":
                    // Only a match calls onUnlockPassed; a mismatch takes no action in this
                    // branch.
                    if (NewPinActivity.this.isSameString(SettingsStore.getInstance(NewPinActivity.this).getPassword(), pin)) {
                        onUnlockPassed();
                    }
                    break;
                case "action_create":
                    firstPin = pin;
                    ((TextView) findViewById(R.id.text)).setText(R.string.reenter_new_password);
                    // Clears the entered digits so the confirmation starts from an empty row.
                    pinLockView.resetPinLockView();
                    action = "action_save";
                    break;
                case "action_save":
                    // the second entry has to repeat the pin chosen in the create step
                    if (!NewPinActivity.this.isSameString(firstPin, pin)){
                        ((TextView) findViewById(R.id.text)).setText(R.string.password_match_error);
                    } else {
                        SettingsStore.getInstance(NewPinActivity.this).savePassword(pin);
                        // Mode 0 is the value UnlockModeActivity shows as password mode.
                        SettingsStore.getInstance(NewPinActivity.this).setUnlockMode(0);
                        startActivity(new Intent(NewPinActivity.this, LockCreatorActivity.class).setAction("action_change_hint"));
                        finish();
                    }
                    break;
            }
        }

        @Override
        public void onEmpty() {
            Log.d("PinLockView", "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Log.d("PinLockView", "Pin changed, new length " + pinLength);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_lock);
        Drawable bgDrawable = new ThemeResources(this).loadThemeDrawable("lock_background", R.drawable.lock_background);
        findViewById(R.id.rl_background).setBackground(bgDrawable);

        String pkg = getIntent().getStringExtra("locked package name");

        setupToolbar(pkg, 0, true);

        pinLockView = findViewById(R.id.pin_lock_view);
        IndicatorDots indicatorDots = findViewById(R.id.indicator_dots);
        action = getIntent().getAction();
        // An intent without an action falls back to checking the existing PIN.
        if (action == null) {
            action = "action_compare";
        }
        // action_compare has no case here, so it keeps the prompt text from the layout.
        switch (action) {
            case "action_create":
                ((TextView) findViewById(R.id.text)).setText(R.string.enter_new_password);
                break;
            case "action_save":
                ((TextView) findViewById(R.id.text)).setText(R.string.reenter_new_password);
                break;
        }
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);
        pinLockView.setOnDeleteClickListener(this);

        if (SettingsStore.getInstance(this).isKeypadShuffled()) {
            pinLockView.enableLayoutShuffling(true);
        }

        // onComplete fires once four digits are entered.
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        showLockedAppInfo(pkg);
    }
}
