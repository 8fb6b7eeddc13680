// Stand-in for the Baidu map SDK (a map service that can't be had here): the address of a point.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    private final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult(String city) {
        addressDetail.city = city;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public String city;
    }
}
