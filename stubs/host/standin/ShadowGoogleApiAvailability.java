/*
 * Stand-in for the phone's Google Play services app (not on this host, see BUILD.md "Maps"): a
 * Robolectric shadow of GoogleApiAvailability that answers "installed and up to date", as a phone
 * with Play services does. Registered with shadows= in src/test/resources/robolectric.properties.
 */
package standin;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
