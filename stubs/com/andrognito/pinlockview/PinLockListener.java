// Stand-in for the unserved PinLockView library: the listener PinLockView reports the PIN to.
package com.andrognito.pinlockview;

/**
 * Told by PinLockView about every change of the PIN being typed.
 */
public interface PinLockListener {

    /**
     * The PIN has reached the set length.
     */
    void onComplete(String pin);

    /**
     * The PIN has become empty through the delete key.
     */
    void onEmpty();

    /**
     * A digit was added or removed; intermediatePin is the PIN typed so far.
     */
    void onPinChange(int pinLength, String intermediatePin);
}
