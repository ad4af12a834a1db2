// Stand-in for the outside library Baidu Map SDK (class ReverseGeoCodeResult): a small working
// replacement written from this app's callers. No geocoding service is available here, so the
// results this stand-in delivers carry no address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Result of a coordinates-to-address search. When {@link #error} is not NO_ERROR the address is
 * null and the address detail is present but has only null fields (callers read its fields
 * directly).
 */
public class ReverseGeoCodeResult extends SearchResult {
    /** Parts of an address. */
    public static class AddressComponent {
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final String mAddress;
    private final AddressComponent mAddressDetail;

    public ReverseGeoCodeResult(ERRORNO error, String address, AddressComponent addressDetail) {
        super(error);
        mAddress = address;
        mAddressDetail = addressDetail != null ? addressDetail : new AddressComponent();
    }

    /** The full address, or null when none was found. */
    public String getAddress() {
        return mAddress;
    }

    /** Never null; its fields are null when no address was found. */
    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }
}
