/*
 * Stand-in for the phone's geocoding service (BUILD.md "Robolectric is the host"): a Robolectric
 * shadow of Geocoder that answers a reverse lookup with the addresses the host has put in
 * "addresses", nearest to the asked point first. Robolectric's own ShadowGeocoder keeps its answer
 * per Geocoder object, so it cannot reach the Geocoder that an activity makes for itself. Registered
 * with shadows= in src/test/resources/robolectric.properties.
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowPhoneGeocoder {

    /** The places the phone's geocoder knows, each with its latitude and longitude set. */
    public static final List<Address> addresses = new ArrayList<>();

    /** The thread that asked last: a real geocoder may ask the network. */
    public static volatile Thread askedOn;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        askedOn = Thread.currentThread();
        List<Address> nearest = new ArrayList<>(addresses);
        nearest.sort(Comparator.comparingDouble(a -> Math.pow(a.getLatitude() - latitude, 2) + Math.pow(a.getLongitude() - longitude, 2)));
        return nearest.subList(0, Math.min(maxResults, nearest.size()));
    }
}
