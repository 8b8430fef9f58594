package beltarix.biomech.Utility;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application subclass that keeps its instance in a static field from onCreate and creates a
 * Volley request queue on first use. attachBaseContext wraps the base context with the language
 * saved by LocaleHelper.
 */
public class RequestApp extends Application {
    private RequestQueue requestQueue;
    private Context appContext;
    private static RequestApp instance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized RequestApp getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base, LocaleHelper.getSavedLanguage(base)));
    }

    public Context getAppContext() {
        return appContext;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from appContext's application context, so calling setAppContext
        // before then changes which context backs the queue; a null appContext throws here.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        return requestQueue;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
