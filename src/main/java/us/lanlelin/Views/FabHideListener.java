/*
 * Visibility listener that sets a FloatingActionButton to INVISIBLE once it has finished hiding,
 * so the button still takes up its layout space while not drawn.
 */
package us.lanlelin.Views;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

class FabHideListener extends FloatingActionButton.OnVisibilityChangedListener {

    FabHideListener(final ScrollAwareFABBehavior fabBehavior) {
    }

    @Override
    public void onHidden(final FloatingActionButton fab) {
        fab.setVisibility(View.INVISIBLE);
    }
}
