package uk.co.milerix.entities;

/**
 * One place found by the geocoding service.
 */
public class GeoResult {

    public String formattedAddress;
    public double lat;
    public double lng;
}
