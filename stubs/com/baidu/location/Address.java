// Stand-in for the outside library Baidu Location SDK (class Address): a small working replacement
// written from this app's callers. The location service is not available here; see LocationClient.
package com.baidu.location;

/**
 * The address of a location fix. Parts the fix does not know are null.
 */
public final class Address {
    /** The full address as one string. */
    public final String address;
    public final String city;
    public final String cityCode;
    public final String district;
    public final String street;
    public final String streetNumber;
    /** The administrative division code of the district (e.g. "331002"). */
    public final String adcode;

    Address(String address, String city, String cityCode, String district, String street,
            String streetNumber) {
        this(address, city, cityCode, district, street, streetNumber, null);
    }

    Address(String address, String city, String cityCode, String district, String street,
            String streetNumber, String adcode) {
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.adcode = adcode;
    }
}
