// Stand-in for the outside library Baidu Map SDK (class SearchResult): a small working replacement
// written from this app's callers.
package com.baidu.mapapi.search.core;

/**
 * Base of the search results; {@link #error} tells whether the search found anything.
 */
public class SearchResult {
    /** Outcome of a search. */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
