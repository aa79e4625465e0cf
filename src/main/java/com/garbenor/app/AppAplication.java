/*
 * Application object that holds two process-wide settings in static fields: an AppContext chosen
 * when onCreate runs, and an ApplicationConfig that falls back to a shared default.
 */
package com.garbenor.app;

import android.app.Application;

import com.garbenor.core.XApplication;
import com.garbenor.core.db.DatabaseManager;
import com.garbenor.im.db.IMDatabaseManager;
import com.garbenor.waiqing.ApplicationConfig;

public class AppAplication extends XApplication {

    public AppAplication(Application application) {
        super(application);
    }

    public AppAplication() {
        super();
    }

    private static AppContext mAppContext = AppContext.sDefaultContext;
    private static ApplicationConfig sApplicationConfig;
    
    @Override
    public void onCreate(Application application) {
        super.onCreate(application);

        // Replaces the default context with whatever the overridable factory below returns; until
        // onCreate runs, getAppContext returns AppContext.sDefaultContext.
        mAppContext = onCreateAppContext(application);
    }

    public AppContext onCreateAppContext(Application application) {
        return AppContext.sDefaultContext;
    }

    public static AppContext getAppContext() {
        return mAppContext;
    }

    public static void setApplicationConfig(ApplicationConfig config) {
        sApplicationConfig = config;
    }

    public static ApplicationConfig getApplicationConfig() {
        // A config cleared with setApplicationConfig(null) is also replaced by the default on the
        // next read.
        if (sApplicationConfig == null) {
            sApplicationConfig = ApplicationConfig.sDefaultConfig;
        }
        return sApplicationConfig;
    }

    @Override
    public DatabaseManager getPrivateDatabaseManager() {
        return IMDatabaseManager.getInstance();
    }

}
