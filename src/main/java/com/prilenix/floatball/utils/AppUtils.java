/*
 * Static helpers that query ActivityManager through a shared Activity. One tells whether this app
 * is running in the foreground, and the other brings the app's task back to the front. Both read
 * the static context, which must be set to a live Activity before either is called.
 * FloatBallService calls isAppIsInBackground first and calls moveToFront only when the app is in
 * the background.
 */
package com.prilenix.floatball.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

public class AppUtils {
    /**
     * Shared Activity used for system services, the package name, the task id and starting
     * activities. ScreenUtils and FloatBallService read it as well.
     */
    public static Activity context;

    /**
     * 将本应用的任务移到前台并启动指定的activity
     */
    public static void moveToFront(Class runningActivity) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list means nothing is moved.
        if (appProcesses == null) return;
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcess =  iterator.next();
            // Acts only on the first process whose name matches the package name exactly, then
            // stops the loop.
            if (appProcess.processName.equals(context.getPackageName())) {
                // Brings the context Activity's task forward, then starts the given class with a
                // launcher-style MAIN intent. NEW_TASK is needed because the intent is sent with
                // the flags below.
                activityManager.moveTaskToFront(context.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                Intent intent = new Intent(context, runningActivity);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                break;
            }

        }
    }

    /**
     * APP运行在后台
     *
     * @return
     */
    public static boolean isAppIsInBackground() {
        // Defaults to true: a null list, or no foreground process listing this package, both count
        // as background.
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) return true;
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            // Matches on each foreground process's pkgList rather than its process name, so any
            // foreground process hosting this package counts.
            if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : runningAppProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }
}
