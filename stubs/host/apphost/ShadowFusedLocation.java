/*
 * Stand-in for Google Play services' fused location provider, which a Robolectric device does not
 * have: LocationServices hands out a client whose getCurrentLocation answers with the device's own
 * newest known fix from its LocationManager (null when it has none). Other calls are not used.
 * Applied in every run from robolectric.properties.
 */
package apphost;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(LocationServices.class)
public class ShadowFusedLocation {

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getCurrentLocation")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    // Gives the newest cached fix and ignores the priority and token arguments,
                    // while Play services may compute a fresh one.
                    Location newest = null;
                    for (String provider : manager.getProviders(true)) {
                        Location fix = manager.getLastKnownLocation(provider);
                        if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                            newest = fix;
                        }
                    }
                    return Tasks.forResult(newest);
                });
    }
}
