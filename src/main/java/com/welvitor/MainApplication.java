package com.welvitor;

import android.app.Application;

import com.welvitor.fusion.GlobalField;

/**
 * The application: holds the one GlobalField that BaseActivity and BaseFragment hand out as gf.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    private GlobalField globalField;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The session fields, saved to preferences so that they outlive the process.
     */
    public GlobalField getGlobalField() {
        if (globalField == null) {
            globalField = new GlobalField(this, true);
        }
        return globalField;
    }
}
