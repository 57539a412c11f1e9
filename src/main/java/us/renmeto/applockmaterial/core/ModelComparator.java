package us.renmeto.applockmaterial.core;

import java.util.Comparator;

import us.renmeto.applockmaterial.models.AppItem;

/**
 * Raw comparator that delegates to AppItem.compareTo; elements that are not AppItem throw
 * ClassCastException.
 */
public final class ModelComparator implements Comparator{

    @Override
    public int compare(Object appItem1, Object appItem2) {
        return ((AppItem)appItem1).compareTo((AppItem)appItem2);
    }
}
