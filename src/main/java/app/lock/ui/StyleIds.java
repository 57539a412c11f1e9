/*
 * Holds three public static final int arrays with two, eight and one entries; final fixes only the
 * references, so any caller can change their elements.
 */
package app.lock.ui;

public final class StyleIds {
    public static final int[] themeAttrs = {
            2130968705, 2130968706
    };
    public static final int[] accentAttrs = {
            2130969136, 2130969137, 2130969138, 2130969139, 2130969141, 2130969142, 2130969143,
            2130969144
    };
    public static final int[] toggleAttrs = {
            2130969230
    };

}
