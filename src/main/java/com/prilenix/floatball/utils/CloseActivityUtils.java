/*
 * A shared static list that BaseApplication's lifecycle callbacks fill and empty.
 */
package com.prilenix.floatball.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活的activity，按创建的先后排列
 */
public class CloseActivityUtils {
    public static List<Activity> activityList = new ArrayList<>();
}
