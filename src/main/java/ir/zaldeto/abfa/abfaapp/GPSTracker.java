package ir.zaldeto.abfa.abfaapp;

import android.content.Context;
import android.location.Location;
import android.media.ExifInterface;
import android.location.LocationManager;

/**
 * The device's last known position, read once when made: the GPS fix, else the network one.
 * Latitude and longitude are 0 when there is no fix or no location permission.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Writes the fix into a photo's EXIF: GPS tags take degrees as rationals and the sign as a
     * reference letter.
     */
    public void writeTo(ExifInterface exif) {
        double lat = getLatitude(), lon = getLongitude();
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Math.round(Math.abs(lat) * 1e6) + "/1000000,0/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Math.round(Math.abs(lon) * 1e6) + "/1000000,0/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
    }
}
