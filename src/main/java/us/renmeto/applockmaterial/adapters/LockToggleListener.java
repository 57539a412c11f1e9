/*
 * Handles a click on an app row's lock button by calling toggleLock on the holder with the app
 * captured when the row was bound, the holder's current adapter position and its lock button.
 */
package us.renmeto.applockmaterial.adapters;

import android.view.View;

import us.renmeto.applockmaterial.models.AppItem;

class LockToggleListener implements View.OnClickListener {

	final AppLockAdapter.AppHolder holder;
	final AppItem app;

	LockToggleListener(AppLockAdapter.AppHolder holder, AppItem app) {
		this.holder = holder;
		this.app = app;
	}

	@Override
	public void onClick(View v) {
		holder.toggleLock(app, holder.getAdapterPosition(), holder.lockButton);
	}
}
