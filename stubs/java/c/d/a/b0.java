// Stand-in for c.d.a.b0, an unidentified third-party SDK whose start call the app makes with
// placeholder keys ("YOUR_APP_ID"/"YOUR_APP_KEY"); the stand-in starts nothing.
package c.d.a;

import android.app.Application;

public class b0 {
    public static void i(Application application, String key) {
    }
}
