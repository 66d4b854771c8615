// Stand-in for the AMap search SDK's GeocodeQuery: a place name to find, and the city to look in.
// A city given by name is put in front of the place name (unless it is there already); a city
// given as a code is not understood by android.location.Geocoder and is left out.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    String searchText() {
        String name = locationName == null ? "" : locationName.trim();
        String place = city == null ? "" : city.trim();
        if (place.isEmpty() || place.matches("[0-9]+") || name.contains(place)) {
            return name;
        }
        return place + name;
    }
}
