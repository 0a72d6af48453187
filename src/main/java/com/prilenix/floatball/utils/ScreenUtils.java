/*
 * Pixel conversion and screen-size queries used to place the float ball. dp conversion uses the
 * system density; width and height read the display through AppUtils.context and return 0 when
 * that fails.
 */
package com.prilenix.floatball.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import com.prilenix.floatball.base.BaseApplication;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    /**
     * Read once when the class loads. Example: with density 2.75, dp2px(66) is (int)(181.5+0.5) =
     * 182, and the +0.5 rounds to the nearest pixel.
     */
    public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Captured once at class initialisation, so later changes to BaseApplication.mContext are not
     * seen here.
     */
    private static final Context mContext = BaseApplication.mContext;

    /**
     * @return dp转px
     */
    public static int dp2px(int dp) {
        return (int) (dp * DENSITY + 0.5f);
    }


    /**
     * @return 获取屏幕的实际物理width
     */
    public static int getRealWidth() {
        // Stays 0 on any failure. Activity.getDisplay only exists from API 30; older releases
        // read the window manager's default display.
        int width = 0;
        try {
            Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? AppUtils.context.getDisplay()
                    : AppUtils.context.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            width = point.x;
        } catch (Throwable ignored) {
        }
        return width;
    }

    /**
     * @return 获取设备的高度
     */
    public static int deviceHeight() {
        try {
            // Unlike getRealWidth, this reads the resource display metrics rather than the
            // display's real size; it returns 0 on failure.
            return AppUtils.context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

}
