/*
 * Callback for an action on a list item, given by its view, position and a long value, plus
 * notices for start and stop.
 */
package us.renmeto.applockmaterial.listener;

import android.view.View;

public interface ItemListener {
    void onItemAction(View v, int position, long longValue);

    void onStarted();

    void onStop();
}
