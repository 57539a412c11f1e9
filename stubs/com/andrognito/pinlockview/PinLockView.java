// Stand-in for the unserved PinLockView library: a keypad of the digits 0-9 and a delete key,
// each a clickable Button, that builds a PIN of the set length, fills the attached IndicatorDots
// and reports to a PinLockListener.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keys in four rows: 1 2 3, 4 5 6, 7 8 9, then an empty cell, 0 and delete. A digit key adds its
 * digit while the PIN is shorter than the set length; the delete key removes the last digit, a
 * long press on it clears the PIN.
 */
public class PinLockView extends LinearLayout {

    /**
     * Told about clicks and long clicks on the delete key, after the key has changed the PIN.
     */
    public interface OnDeleteClickListener {
        void onDeleteClicked();

        void onDeleteLongClicked();
    }

    private static final int DELETE_KEY = -2;
    private static final int EMPTY_CELL = -1;
    private static final int[][] ROWS = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {EMPTY_CELL, 0, DELETE_KEY}};

    private final List<Button> digitKeys = new ArrayList<>();
    private Button deleteKey;
    private String pin = "";
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinLockListener pinLockListener;
    private OnDeleteClickListener onDeleteClickListener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        for (int[] row : ROWS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (int key : row) {
                View cell;
                if (key == EMPTY_CELL) {
                    cell = new Space(context);
                } else if (key == DELETE_KEY) {
                    deleteKey = createKey("\u232B");
                    deleteKey.setContentDescription("Delete");
                    deleteKey.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDeleteKey();
                        }
                    });
                    deleteKey.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onDeleteKeyLong();
                            return true;
                        }
                    });
                    cell = deleteKey;
                } else {
                    Button digitKey = createKey(String.valueOf(key));
                    digitKey.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDigitKey(((Button) v).getText().toString());
                        }
                    });
                    digitKeys.add(digitKey);
                    cell = digitKey;
                }
                rowLayout.addView(cell, new LayoutParams(0, keyHeight, 1f));
            }
            addView(rowLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private Button createKey(String text) {
        Button key = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        key.setText(text);
        key.setAllCaps(false);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        return key;
    }

    private void onDigitKey(String digit) {
        if (pin.length() >= pinLength) {
            return;
        }
        pin = pin + digit;
        updateDots();
        if (pinLockListener != null) {
            pinLockListener.onPinChange(pin.length(), pin);
            if (pin.length() == pinLength) {
                pinLockListener.onComplete(pin);
            }
        }
    }

    private void onDeleteKey() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
            updateDots();
            if (pinLockListener != null) {
                if (pin.length() == 0) {
                    pinLockListener.onEmpty();
                } else {
                    pinLockListener.onPinChange(pin.length(), pin);
                }
            }
        }
        if (onDeleteClickListener != null) {
            onDeleteClickListener.onDeleteClicked();
        }
    }

    private void onDeleteKeyLong() {
        if (pin.length() > 0) {
            pin = "";
            updateDots();
            if (pinLockListener != null) {
                pinLockListener.onEmpty();
            }
        }
        if (onDeleteClickListener != null) {
            onDeleteClickListener.onDeleteLongClicked();
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        indicatorDots.setPinLength(pinLength);
        updateDots();
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.pinLockListener = pinLockListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Clears the typed PIN and the dots without telling the listener.
     */
    public void resetPinLockView() {
        pin = "";
        updateDots();
    }

    /**
     * Sets the number of digits that completes the PIN; the typed PIN is cleared.
     */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        pin = "";
        if (indicatorDots != null) {
            indicatorDots.setPinLength(pinLength);
        }
        updateDots();
    }

    /**
     * With true the ten digits are dealt to the digit keys in random order; with false they go
     * back to the ordered keypad.
     */
    public void enableLayoutShuffling(boolean shuffle) {
        List<String> digits = new ArrayList<>();
        for (int[] row : ROWS) {
            for (int key : row) {
                if (key >= 0) {
                    digits.add(String.valueOf(key));
                }
            }
        }
        if (shuffle) {
            Collections.shuffle(digits);
        }
        for (int i = 0; i < digitKeys.size(); i++) {
            digitKeys.get(i).setText(digits.get(i));
        }
    }

    public void setTextColor(int color) {
        for (Button key : digitKeys) {
            key.setTextColor(color);
        }
        deleteKey.setTextColor(color);
    }
}
