/*
 * Pattern lock screen with three modes from the intent action: "action_compare" (also used when no
 * action is set) checks a drawing against the stored password and unlocks, "action_create" takes a
 * first drawing, and "action_save" takes the confirming drawing. A create drawing switches the
 * activity into save mode in place, and a matching second drawing stores the pattern with lock
 * type 1 and returns RESULT_OK.
 */
package us.renmeto.applockmaterial.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.amnix.materiallockview.MaterialLockView;
import com.tools.applock.R;

import java.util.List;

import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.core.ThemeResources;

public class NewPatternActivity extends BaseLockActivity 
{
	
	private MaterialLockView patternView;
	private String action;
	/**
	 * Holds the create-mode drawing until the confirming one arrives.
	 */
	private String firstPattern = "";
	
	@Override
	public void onBackPressed()
	{	
		// During setup, back cancels to the caller; on the compare screen it goes home, keeping
		// the locked app hidden.
		if((this.action.equals("action_save"))|| (this.action.equals("action_create")))
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			goToHome();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_pattern_lock);
		ThemeResources colors = new ThemeResources(this);
		findViewById(R.id.rl_background).setBackground(colors.loadThemeDrawable("lock_background", R.drawable.lock_background));
		String packageName= getIntent().getStringExtra("locked package name");			

		this.action = getIntent().getAction();
		if (this.action == null)
		{
			this.action = "action_compare";
		}
		showLockedAppInfo(packageName);
		String action = this.action;

		int what = -1 ;
		switch (action)
		{
		case "action_compare":
			what = 0;
			break;
		case "action_create":
			what =  1;
			break;
		case "action_save":
			what =  2;
			break;
		}

		switch (what)
		{
		case 0:
			
			
			break;
			
		case 1:
			((TextView)findViewById(R.id.text)).setText(R.string.draw_unlock_pattern);
			break;
		case 2:
			((TextView)findViewById(R.id.text)).setText(R.string.draw_unlock_pattern_again);
			break;
		}

		// Type 1 is what the recovery dialog receives if opened from here.
		setupToolbar(packageName,1,getIntent().getBooleanExtra("showForget",true));
		
		
		patternView = findViewById(R.id.pattern);
		// Stealth mode hides the drawn path.
		patternView.setPathVisible(!SettingsStore.getInstance(this).isStealthModeEnabled());

		patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() 
		{
			@Override
			public void onPatternDetected(List<MaterialLockView.Cell> cellList, String pattern)
			{
				MaterialLockView.DisplayMode wrongPattern = MaterialLockView.DisplayMode.Wrong;
				MaterialLockView.DisplayMode correctPattern = MaterialLockView.DisplayMode.Correct;
				String currentAction = NewPatternActivity.this.action;

				int hashCode = currentAction.hashCode();
				

				int what = -1 ;
			
				// Same mapping as in onCreate, read from the current action, which may have moved
				// to save; each hash case is confirmed with equals, and unmatched actions leave
				// what at -1 and do nothing.
				switch (hashCode )
				{
				case -965227556:
					if (currentAction.equals("action_compare"))
						what = 0;
					break;
				case 1079760677:
					if (currentAction.equals("action_create"))
						what = 1;
					break;
				case 1583705574:
					if (currentAction.equals("action_save")) {
						what = 2;
					}break;
				
				}
				
				switch (what)
				{
				

				case 0:

					// A wrong drawing only shows the wrong state; the user can draw again.
					if (!isSameString(SettingsStore.getInstance(NewPatternActivity.this).getPassword(), pattern))
					{
						patternView.setDisplayMode( wrongPattern);
					}
					else
					{
						patternView.setDisplayMode( correctPattern);
						onUnlockPassed();
					}

					break;

				case 1:
					firstPattern = pattern;

					((TextView)NewPatternActivity.this.findViewById(R.id.text)).setText(R.string.draw_unlock_pattern_again);
					patternView.clearPattern();
					NewPatternActivity.this.action = "action_save";
					break;
				
				case 2:
					// firstPattern is kept after a mismatch, so each retry is checked against the
					// same first drawing; drawing the same pattern twice, for example, saves it.
					if (!isSameString(firstPattern, pattern))
					{
						patternView.setDisplayMode( wrongPattern);
					} 
					else
					{
						patternView.setDisplayMode( correctPattern);
						
						SettingsStore.getInstance(NewPatternActivity.this).setPassword(pattern);
						SettingsStore.getInstance(NewPatternActivity.this).setLockType(1);
						setResult(RESULT_OK);
						finish();
					}
					break;
				}

			}
		});
	}
}
