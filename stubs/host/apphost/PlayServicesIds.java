/*
 * Stand-in for the ids that Google Play services gives a device's apps, which a Robolectric device
 * does not have: the advertising id (limit-ad-tracking off) and the push token. The device makes each
 * once and keeps it; AdvertisingIdClient.getAdvertisingIdInfo and FirebaseInstanceId.getToken (which
 * FirebaseMessaging.getToken asks) answer with them. Applied in every run from robolectric.properties.
 */
package apphost;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

public class PlayServicesIds {
    private static final String ADVERTISING_ID = UUID.randomUUID().toString();
    private static final String PUSH_TOKEN = UUID.randomUUID().toString().replace("-", "");

    @Implements(AdvertisingIdClient.class)
    public static class AdvertisingId {
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info(ADVERTISING_ID, false);
        }
    }

    @Implements(FirebaseInstanceId.class)
    public static class PushToken {
        @Implementation
        protected String getToken() {
            return PUSH_TOKEN;
        }
    }
}
