// Stand-in for the Azure Mobile Apps client's MobileServiceList (not served by Maven Central); own
// code, written from the app's calls.
package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;
import java.util.Collection;

/** The rows of a read or query, with the number of rows that matched before top/skip. */
public class MobileServiceList<E> extends ArrayList<E> {
    private final int totalCount;

    public MobileServiceList(Collection<? extends E> rows, int totalCount) {
        super(rows);
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
