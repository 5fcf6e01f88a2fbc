/*
 * Plain holder for a latitude, longitude and label.
 */
package app.support;

public final class GeoPlace {
	public double latitude;
	public double longitude;
	public String label;
}
