/*
 * Hosts the lock setup flow: onCreate themes the screen, shows this app's own name and icon, and
 * picks the first fragment from the intent action, either PinSetupFragment with the action passed
 * along or SecurityQuestionFragment for "action_change_hint". updateIndicator redraws the round
 * step indicator, which starts at "1".
 */
package us.renmeto.applockmaterial.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.tools.applock.R;

import app.lock.ui.AppUtils;

import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.ThemeResources;
import us.renmeto.applockmaterial.fragments.PinSetupFragment;
import us.renmeto.applockmaterial.fragments.SecurityQuestionFragment;

public class LockCreatorActivity extends AppCompatActivity
{

	/**
	 * Replaced by the intent action in onCreate; onBackPressed compares it with "action_create".
	 */
	private String action = "action_create";

	private ImageView indicatorView;
	private TextView appNameView;
	private ImageView appIconView;

	@Override
	public void onBackPressed()
	{
		// Back first unwinds fragments; with none left, create mode goes to the home screen
		// instead of returning, and other modes finish with RESULT_CANCELED.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else if (this.action.equals("action_create"))
			AppUtils.goToHome(this, true);
		else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_creator);
		ThemeResources colors = new ThemeResources(this);
		
		findViewById(R.id.background).setBackground(colors.loadThemeDrawable("lock_background", R.drawable.lock_background));

		this.action = getIntent().getAction();
		indicatorView = findViewById(R.id.img_indicator);
		appNameView = findViewById(R.id.txt_lock_app_name);
		appIconView = findViewById(R.id.img_lock_app_icon);
		updateIndicator("1");
		String packageName = getPackageName();
		if (packageName != null && !TextUtils.isEmpty(packageName))
		{
			appNameView.setText(Navigator.getAppLabel(this, packageName, 8192));
			try
			{
				appIconView.setImageDrawable(getPackageManager().getApplicationIcon(packageName));
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		// The hash check is confirmed by equals, so only the exact "action_change_hint" action
		// leads to the security question; any other action, such as "action_create", reaches
		// PinSetupFragment as its "action" argument.
		String action = this.action.hashCode() ==-1580233427 && this.action.equals("action_change_hint") ?"action_change_hint":null;
		if(null ==action)
		{
			action= this.action ;
			Fragment fragment = new PinSetupFragment();
			Bundle args = new Bundle();
			args.putString("action", action);
			fragment.setArguments(args);
			AppUtils.replaceFragment(LockCreatorActivity.this, fragment);
		}
		else
		{
			AppUtils.replaceFragment(LockCreatorActivity.this, new SecurityQuestionFragment());
						
		}
	}

	/**
	 * The argument is drawn as the text of a round badge filled with the accent color, for example
	 * "1" at creation.
	 */
	public void updateIndicator(String color)
	{
		TextDrawable drawable = TextDrawable.builder().buildRound(color, (app.settings.ThemePreferences.getInstance( this).getAccentColor()));
		this.indicatorView.setImageDrawable(drawable);
	}

}
