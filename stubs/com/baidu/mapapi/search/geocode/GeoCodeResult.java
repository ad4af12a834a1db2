// Stand-in for the outside library Baidu Map SDK (class GeoCodeResult): a small working
// replacement written from this app's callers. No geocoding service is available here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Result of an address-to-coordinates search.
 */
public class GeoCodeResult extends SearchResult {
    public GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
