package com.ar.brarono;

import android.app.Application;
import android.content.Context;

import com.imageloader.core.c_2;

/**
 * Application subclass. It keeps a static reference to itself and to the application context, and
 * sets up the shared image loader.
 */
public class BraroNo extends Application {

    private static Context appContext;

    public static final String TAG = BraroNo
            .class.getSimpleName();

    private static BraroNo instance;

    private c_2 imageLoader;

    public void setAppContext(Context mAppContext) {
        this.appContext = mAppContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.b.a.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Configure and initialize the shared image loader
        com.a.a.b.d config = new com.a.a.b.d.a(getApplicationContext())
                .a(3)
                .b(3)
                .c(1500000)
                .a()
                .a(new com.a.a.a.a.b.c())
                .b()
                .c();
        c_2 currentLoader = this.imageLoader;
        // Application.onCreate runs before any activity, so the loader is configured before any
        // screen uses it.
        c_2.a().a(config);
        setAppContext(getApplicationContext());
    }

}
