package com.syrino.videosongstatus;

import android.app.Application;

/**
 * The application, kept so that code without a context of its own can reach the app's one.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
