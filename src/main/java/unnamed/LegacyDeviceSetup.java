package unnamed;

import android.app.Activity;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/** Turns TLS 1.2 on for HTTPS on devices older than API 24. */
public final class LegacyDeviceSetup {
    private LegacyDeviceSetup() {
    }

    public static void apply(Activity activity) throws Exception {
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
