// Stand-in for the unserved MaterialScrollBar library: the adapter side of the letter indicator.
package com.turingtechnologies.materialscrollbar;

/**
 * Implemented by a RecyclerView adapter whose rows can be named by a letter for AlphabetIndicator.
 */
public interface INameableAdapter {

    Character getCharacterForElement(int position);
}
