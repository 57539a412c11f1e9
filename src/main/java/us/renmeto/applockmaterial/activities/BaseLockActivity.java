/*
 * Shared base for the lock screens: subclasses fill in the locked app's name and icon, add the
 * forgot-password menu, and call onUnlockPassed once the entered secret matches. By default back
 * goes to the home screen instead of returning to the locked app, and the recovery dialog hands
 * the security answer to SecurityAnswerCheckListener with the lock type it was opened for.
 */
package us.renmeto.applockmaterial.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tools.applock.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.lock.ui.AppUtils;

import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;

public class BaseLockActivity extends AppCompatActivity
{


    /**
     * A null value never matches, so isSameString(null, null) is false; callers put the stored or
     * first secret in value.
     */
    public boolean isSameString(String value, String other)
    {
        return (value != null) && (value.equals(other));
    }

    /**
     * Starts the launcher home screen and finishes this activity, so the locked app stays hidden
     * behind it.
     */
    protected void goToHome()
    {
        Intent localIntent = new Intent();
        localIntent.setAction("android.intent.action.MAIN").addCategory("android.intent.category.HOME").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(localIntent);
        finish();
    }

    /**
     * Builds the recovery dialog: the custom view shows the stored security question, and OK hands
     * the answer field and type to SecurityAnswerCheckListener.
     */
    static void showRecoverPasswordDialog(final BaseLockActivity act, final int type)
    {

        View view = LayoutInflater.from(act).inflate(R.layout.dialog_getpwd_custom , null  ,false);

        final MaterialDialog.Builder build=new MaterialDialog.Builder(act);


        build.customView(view, true);
        final EditText answerInput = view.findViewById(R.id.editTextANS);
        TextView questionView = view.findViewById(R.id.textView);
        questionView.setText(SettingsStore.getInstance(act).getSecurityQuestion());
        build.positiveText(R.string.ok);

        build.onPositive(new SecurityAnswerCheckListener(act,answerInput,type));
        build.negativeText(R.string.cancel);

        final MaterialDialog mdialog = build.build();
        mdialog.setTitle(act.getString(R.string.recover_password));
        mdialog.getWindow().setGravity(Gravity.CENTER);
        // The watcher is given the built dialog, so it can only be attached after build.build() has
        // created it.
        answerInput.addTextChangedListener(new InputLengthWatcher(act, answerInput,  mdialog ));
        mdialog.show();
    }

    public void onBackPressed()
    {
        goToHome();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true swallows KEYCODE_HOME; every other key goes to the default handler.
        return keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    /**
     * The forgot-password menu appears only when the locked package is this app itself and the
     * caller allows it; mode is passed on as the recovery dialog's type, for example 1 from the
     * pattern screen.
     */
    protected void setupToolbar(final String lockedPackageName,final int mode,boolean showforgetbutton)
    {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        System.out.println("getPackagename=" + lockedPackageName);
        if ((lockedPackageName != null) && (lockedPackageName.equals(BaseLockActivity.this.getPackageName())) && (showforgetbutton))
        {
            toolbar.inflateMenu(R.menu.forget_password);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    if (item.getItemId() == R.id.forget_password)
                        BaseLockActivity.showRecoverPasswordDialog( BaseLockActivity.this,mode);
                    // Returns false for every item, including forget_password after opening the
                    // dialog.
                    return false;
                }
            });
        }
    }



    /**
     * Null or empty package names leave the header as the layout set it.
     */
    protected void showLockedAppInfo(String lockedPackageName)
    {
        if ((lockedPackageName == null) || (TextUtils.isEmpty(lockedPackageName)))
            return;

        // The "android.net.wifi" entry is not looked up; it gets a fixed "Wifi" label and a wifi
        // icon.
        if (lockedPackageName.equalsIgnoreCase("android.net.wifi"))
            ((TextView) findViewById(R.id.txt_lock_app_name)).setText("Wifi");
        else
        {
            ((TextView) findViewById(R.id.txt_lock_app_name)).setText(Navigator.getAppLabel(this, lockedPackageName, 8192));
        }
        try
        {

            if (lockedPackageName.equalsIgnoreCase("android.net.wifi"))
                ((ImageView) findViewById(R.id.img_lock_app_icon)).setImageResource(R.drawable.ic_wifi_white_24dp);
            else
                ((ImageView) findViewById(R.id.img_lock_app_icon)).setImageDrawable(getPackageManager().getApplicationIcon(lockedPackageName));
            return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showMessageDialog(String title, String message)
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title);
        builder.content(message);
        builder.negativeText(R.string.ok).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which)
            {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Ends a successful unlock. Coming from the notification, SettingsStore.clearPassword and the
     * service notification run; otherwise a broadcast carries the package from the "locked package
     * name" extra. When that package is this app, the main screen opens before finishing.
     */
    protected void onUnlockPassed()
    {
        if (getIntent().getBooleanExtra("from_notification", false))
        {
            SettingsStore.getInstance(this).clearPassword();
            AppUtils.showServiceNotification(this);
        }
        else
        {
            sendBroadcast(new Intent().setAction("us.renmeto.applock.applicationpassedtest").putExtra("us.renmeto.applock.extra.package.name", getIntent().getStringExtra("locked package name")));
        }
        if (getPackageName().equals(getIntent().getStringExtra("locked package name")))
            Navigator.openMain(this);
        finish();
    }
}
