/*
 * Computes one day's sunrise and sunset in epoch milliseconds for a given time and position, and
 * stores them with sunState in the fields. The steps run from days since the reference noon,
 * through anomaly and ecliptic longitude, to the solar transit. The declination then yields the
 * hour angle, which is added to and subtracted from the transit.
 */
package unnamed;

public class SunTimesCalculator {
    public static SunTimesCalculator sharedInstance;
    public long sunriseTime;
    public long sunsetTime;
    public int sunState;

    public void computeSunTimes(long timeMillis, double latitude, double longitude) {
        float days = (float)(timeMillis - 946728000000L)/8.64E7f; // days since 2000/01/01 at 12:00

        float meanAnomaly = 0.01720197f * days + 6.24006f;
        double trueAnomaly = meanAnomaly + 0.03341960161924362 * Math.sin(meanAnomaly)
                + 0.00034906598739326 * Math.sin(meanAnomaly * 2f)
                + 0.000005236000106378924 * Math.sin(meanAnomaly * 3f);
        double eclipticLongitude = trueAnomaly + 1.796593063 + Math.PI; // sun's ecliptic longitude

        double lngFraction = -longitude / 360.0;
        // lngFraction shifts noon by longitude; for example, longitude 90 gives -0.25, and the
        // rounding picks the nearest whole day count for that shifted noon.
        double meanSolarNoon = Math.round(days - 0.0009f - lngFraction) + 0.0009f + lngFraction;
        double solarTransit = (meanSolarNoon + (0.0053 * Math.sin(meanAnomaly))) + (-0.0069 * Math.sin(2.0 * eclipticLongitude));
        double sinEclLong = Math.sin(eclipticLongitude);

        double declination = Math.asin(Math.sin(0.4092797040939331) * sinEclLong);
        double radLatitude = 0.01745329238474369 * latitude;
        double cosHourAngle = (Math.sin(-0.10471975803375244) - (Math.sin(radLatitude) * Math.sin(declination)))
                / (Math.cos(radLatitude) * Math.cos(declination));
        // A cosine outside [-1, 1] has no hour angle, so both times become -1 and only sunState is
        // set: 1 when the cosine is at least 1, 0 when it is at most -1.
        if (cosHourAngle >= 1.0d) {
            this.sunState = 1;
            this.sunriseTime = -1;
            this.sunsetTime = -1;
            return;
        }
        if (cosHourAngle <= -1.0d) {
            this.sunState = 0;
            this.sunriseTime = -1;
            this.sunsetTime = -1;
            return;
        }
        // Dividing by 2π turns the angle into a fraction of a day; an acos of π/2 gives 0.25,
        // which places sunrise and sunset six hours either side of the transit.
        double dayFraction = Math.acos(cosHourAngle) / 6.283185307179586d;
        double hourAngle = (float) dayFraction;
        this.sunsetTime = (Math.round((solarTransit + hourAngle) * 8.64E7d) + 946728000000L);
        this.sunriseTime = Math.round((solarTransit - hourAngle) * 8.64E7d) + 946728000000L;
        // sunState is 0 only strictly between sunriseTime (transit minus the hour angle) and
        // sunsetTime (transit plus it).
        this.sunState = (this.sunriseTime >= timeMillis || this.sunsetTime <= timeMillis) ? 1 : 0;
    }
}
