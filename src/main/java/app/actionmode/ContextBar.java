/*
 * Empty marker interface for context bars, nesting an empty listener marker type.
 */
package app.actionmode;

public interface ContextBar {
    interface ContextBarListener {
    }

}
