/*
 * Passes a click on an app row's option button to the holder's callback together with the holder's
 * adapter position at the time of the click; nothing happens when the holder has no callback.
 */
package us.renmeto.applockmaterial.adapters;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final AppLockAdapter.AppHolder holder;

	ItemClickListener(AppLockAdapter.AppHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (holder.callback != null) {
			holder.callback.onItemClick(v, holder.getAdapterPosition());
		}
	}
}
