/*
 * Application subclass that runs once per process before any activity. It installs multidex
 * support while the base context is attached, then in onCreate keeps itself and the application
 * context in static fields and sets up the shared image loader for later screens.
 */
package com.ar.brarono;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BraroNo extends Application {

    private static Context appContext;

    public static final String TAG = BraroNo
            .class.getSimpleName();

    private static BraroNo instance;

    private ImageLoader imageLoader;

    public void setAppContext(Context mAppContext) {
        // The field is static, so this one value is shared by the whole process.
        this.appContext = mAppContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes from secondary dex files load for the
        // rest of startup.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Configure and initialize the shared image loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(3)
                .memoryCacheSize(1500000)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .writeDebugLogs()
                .build();
        // This must run before any image loading call through ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
        setAppContext(getApplicationContext());
    }

}
