/*
 * Computes sunrise and sunset for the solar day nearest timeMillis at a given latitude and
 * longitude, using a solar-position approximation on days since a fixed epoch. Results go into the
 * fields, along with whether timeMillis falls at night; both times are -1 when the sun neither
 * rises nor sets that day.
 */
package unnamed;

import android.text.format.DateUtils;

public final class SunTimesCalculator {
    public static SunTimesCalculator instance;
    public long sunsetMillis;
    public long sunriseMillis;
    public boolean isNight;

    public final void calculate(long timeMillis, double latitude, double longitude) {
        // days since 2000-01-01 12:00 UTC
        float n = (float) (timeMillis - 946728000000L) / DateUtils.DAY_IN_MILLIS;
        // mean anomaly
        float M = (0.01720197f * n) + 6.24006f;
        // ecliptic longitude: mean anomaly plus the equation of the center
        double L = M + (0.03341960161924362d * Math.sin(M)) + (0.00034906598739326d * Math.sin(2.0f * M)) + (5.236000106378924E-6d * Math.sin(M * 3.0f)) + 1.796593063d + Math.PI;
        // Converts longitude to a fraction of a day; east longitude 90 gives -0.25.
        double lngOffset = -longitude / 360.0d;
        // solar transit
        double Js = Math.round(n - 9.0E-4f - lngOffset) + 9.0E-4f + lngOffset + (0.0053d * Math.sin(M)) + (-0.0069d * Math.sin(2.0d * L));
        // declination of the Sun
        double dec = Math.asin(Math.sin(0.4092797040939331d) * Math.sin(L));
        // hour angle
        double latitudeRad = 0.01745329238474369d * latitude;
        double w0 = (Math.sin(-0.10471975803375244d) - (Math.sin(dec) * Math.sin(latitudeRad))) / (Math.cos(dec) * Math.cos(latitudeRad));
        if (w0 >= 1.0d) {
            // the sun does not rise
            this.isNight = true;
            this.sunsetMillis = -1L;
            this.sunriseMillis = -1L;
            return;
        }
        if (w0 <= -1.0d) {
            // the sun does not set
            this.isNight = false;
            this.sunsetMillis = -1L;
            this.sunriseMillis = -1L;
            return;
        }
        // acos gives 0 to pi radians, so dividing by 2 pi yields half the daylight span as 0 to
        // 0.5 of a day; w0 = 0 gives 0.25, placing sunrise and sunset six hours either side of
        // transit.
        float w0f = (float) (Math.acos(w0) / (2 * Math.PI));
        double Jset = Js + w0f;
        double Jrise = Js - w0f;
        // Turns the day count back into epoch milliseconds with the same offset used to compute n.
        this.sunsetMillis = Math.round(Jset * DateUtils.DAY_IN_MILLIS) + 946728000000L;
        this.sunriseMillis = Math.round(Jrise * DateUtils.DAY_IN_MILLIS) + 946728000000L;
        // Day only strictly between sunrise and sunset; the exact instants count as night.
        if (this.sunriseMillis < timeMillis && this.sunsetMillis > timeMillis) {
            this.isNight = false;
            return;
        }
        this.isNight = true;
    }
}
