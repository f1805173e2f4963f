// Stand-in for android.net.http.AndroidHttpClient, the framework's Apache HTTP client, which is
// gone from the SDK (and from android-all). Backed by Apache HttpClient 4.5 from Maven Central.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;

public final class AndroidHttpClient extends DefaultHttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient();
    }
}
