package uk.co.dalreren.we;

/**
 * Geographic helpers for the location service.
 */
public class GeoTools
{
	// Mean radius of the Earth in metres
	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Great-circle (haversine) distance in metres between two points given in degrees.
	 */
	public double meterDistanceBetweenPoints(float lat_a, float lng_a, float lat_b, float lng_b)
	{
		// The float differences are widened to double before the conversion, so float rounding of
		// the inputs carries into the distance.
		double d_lat = Math.toRadians(lat_b - lat_a);
		double d_lng = Math.toRadians(lng_b - lng_a);
		double a = Math.sin(d_lat / 2) * Math.sin(d_lat / 2)
				+ Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b))
				* Math.sin(d_lng / 2) * Math.sin(d_lng / 2);
		// For one degree of latitude at equal longitude, a = sin²(0.5°), and the result is 6371000
		// × π/180 ≈ 111195 m.
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
