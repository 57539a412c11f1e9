/*
 * Shows a single themed dialog asking whether to lock the app whose package name arrives in the
 * "pkgName" extra, with that app's label in the message. The OK listener receives this activity
 * twice plus the package name, while Cancel and dismissal each receive only this activity; the
 * activity draws no layout of its own.
 */
package us.renmeto.applockmaterial.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ReceiverCallNotAllowedException;
import android.os.Bundle;

import com.tools.applock.R;

import app.settings.ThemePreferences;

import us.renmeto.applockmaterial.core.Navigator;

public class AlertDialogActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		
		 String lockedPackageName= getIntent().getStringExtra("pkgName");

		 String label= Navigator.getAppLabel(this, lockedPackageName, 8192);
		 
		 androidx.appcompat.app.AlertDialog.Builder builder ;
		 // A stored base theme of 1 picks the dark dialog style; any other value, including the
		 // "0" default passed in, picks the light one.
		 if( ThemePreferences.getInstance(this).loadBaseTheme("0")== 1)
		 {
				builder = new  androidx.appcompat.app.AlertDialog.Builder( this,R.style.ActivityDialogTheme_Dark);
		 }
		 else
		 {
			 builder = new  androidx.appcompat.app.AlertDialog.Builder( this,R.style.ActivityDialogTheme);

		 }
		 
		 builder.setTitle(getString(R.string.app_name));
		 builder.setMessage(getString( R.string.lock_new_app,label));
		 
		 builder.setNegativeButton("Cancel",new DialogDismissListener(AlertDialogActivity.this));
		 builder.setOnDismissListener(new DialogFinishListener(AlertDialogActivity.this));
		 builder.setPositiveButton("Ok", new SaveAnswerClickListener(AlertDialogActivity.this,AlertDialogActivity.this,lockedPackageName));
		 
		 
		 Dialog dialog =  builder.create();
		 

		 try
		 {
			 
			 dialog.show();
		 }
		 catch(SecurityException se)
		 {
			 se.printStackTrace();
		 }
		 catch(ReceiverCallNotAllowedException re)
		 {		 
			 re.printStackTrace();
		 }
	}

	
}
