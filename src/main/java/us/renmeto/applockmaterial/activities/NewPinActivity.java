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

public class NewPinActivity extends BaseLockActivity implements com.andrognito.pinlockview.c_2.d_2 {

    private PinLockView pinLockView;
    private String action;
    private String firstPin;

    public void K() {

        showSecurityQuestionDialog();
    }

    public void L() {
        showSecurityQuestionDialog();
    }

    private com.andrognito.pinlockview.d_2 pinListener = new com.andrognito.pinlockview.d_2() {
        @Override
        public void a(String pin) {
            Log.d("PinLockView", "Pin complete");
            switch (action) {
                case "action_compare":
                    if (NewPinActivity.this.isPasswordMatch(SettingsStore.getInstance(NewPinActivity.this).getPassword(), pin)) {
                        onUnlocked();
                    }
                    break;
                case "action_create":
                    firstPin = pin;
                    ((TextView) findViewById(R.id.text)).setText(R.string.reenter_new_password);
                    pinLockView.a1();
                    action = "action_save";
                    break;
                case "action_save":
                    // the second entry has to repeat the pin chosen in the create step
                    if (!NewPinActivity.this.isPasswordMatch(firstPin, pin)){
                        ((TextView) findViewById(R.id.text)).setText(R.string.password_match_error);
                    } else {
                        SettingsStore.getInstance(NewPinActivity.this).savePassword(pin);
                        SettingsStore.getInstance(NewPinActivity.this).setUnlockMode(0);
                        startActivity(new Intent(NewPinActivity.this, SecurityQuestionActivity.class));
                        finish();
                    }
                    break;
            }
        }

        @Override
        public void c() {
            Log.d("PinLockView", "Pin empty");
        }

        @Override
        public void b(int pinLength, String intermediatePin) {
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

        setupLockScreen(pkg, 0, true);

        pinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
        IndicatorDots mIndicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);
        action = getIntent().getAction();
        if (action == null) {
            action = "action_compare";
        }
        switch (action) {
            case "action_create":
                ((TextView) findViewById(R.id.text)).setText(R.string.enter_new_password);
                break;
            case "action_save":
                ((TextView) findViewById(R.id.text)).setText(R.string.reenter_new_password);
                break;
        }
        pinLockView.V0(mIndicatorDots);
        pinLockView.d1(pinListener);
        pinLockView.b1(this);

        if (SettingsStore.getInstance(this).isKeypadShuffled()) {
            pinLockView.e1(true);
        }

        pinLockView.c1(4);
        pinLockView.f1(androidx.core.content.a.c(this, R.color.white));
        loadAppInfo(pkg);
    }
}
