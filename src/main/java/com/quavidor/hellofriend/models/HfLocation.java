/*
 * Data holder for a position, made either empty for object mappers or from an Android Location.
 * Latitude and longitude default to 0 and the city to an empty string.
 */
package com.quavidor.hellofriend.models;

import android.location.Location;

/**
 * A position in degrees, with the city name when one is known.
 */
public class HfLocation {

    private double latitude = 0;
    private double longitude = 0;
    private String city = "";

    public HfLocation() {
    }

    /**
     * Only the coordinates are copied; the city stays empty until it is set separately.
     */
    public HfLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
