/*
 * Registers lifecycle callbacks as the process starts so that shared static state follows the
 * app's activities. CloseActivityUtils.activityList gains each activity when it is created and
 * loses it when it is destroyed, and AppUtils.context points at the activity that was last created
 * or resumed.
 */
package com.prilenix.floatball.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.prilenix.floatball.utils.AppUtils;
import com.prilenix.floatball.utils.CloseActivityUtils;

/**
 * The app's Application: keeps CloseActivityUtils.activityList and AppUtils.context up to date
 * as activities come and go.
 */
public class BaseApplication extends Application {
    /**
     * Holds the Application itself once onCreate has run, and is null before then.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Paired with the remove in onActivityDestroyed, so the list holds only activities
                // that are created and not yet destroyed.
                CloseActivityUtils.activityList.add(activity);
                // Set on creation as well as on resume, so it points at a new activity before that
                // activity first resumes, and back at an older activity when that one resumes
                // again.
                AppUtils.context = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppUtils.context = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                CloseActivityUtils.activityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
