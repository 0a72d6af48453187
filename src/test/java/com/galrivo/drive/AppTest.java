/*
 * Checks the app's wiring as its manifest declares it. It covers the Application class and its
 * activity bookkeeping, and the launcher activity. It also checks that the WeChat login and pay
 * answer activities can be opened from outside the app and finish straight after creation.
 */
package com.galrivo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.galrivo.drive.wxapi.WXEntryActivity;
import com.galrivo.drive.wxapi.WXPayEntryActivity;
import com.prilenix.floatball.base.BaseApplication;
import com.prilenix.floatball.utils.AppUtils;
import com.prilenix.floatball.utils.CloseActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.PandoraEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startMakesTheAppAndOpensTheLauncher() {
        assertTrue(app instanceof BaseApplication);
        // The Application's onCreate has already run when a test starts, so mContext must be this
        // same instance.
        assertSame(app, BaseApplication.mContext);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PandoraEntryActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PandoraEntryActivity.class, launch).setup().get();
        // setup() runs create through resume, so the create callback (the list entry) and the
        // resume callback (AppUtils.context) have both fired.
        assertTrue(CloseActivityUtils.activityList.contains(activity));
        assertSame(activity, AppUtils.context);
    }

    @Test
    public void weChatLoginAnswerIsTakenAndFinished() throws Exception {
        assertWeChatOpensAndFinishes(WXEntryActivity.class);
    }

    @Test
    public void weChatPayAnswerIsTakenAndFinished() throws Exception {
        assertWeChatOpensAndFinishes(WXPayEntryActivity.class);
    }

    /** WeChat opens the activity by name, from outside the app. */
    private void assertWeChatOpensAndFinishes(Class<? extends Activity> type) throws Exception {
        // An explicit component given by package and class name, the way another app addresses it.
        Intent answer = new Intent().setClassName(app.getPackageName(), type.getName());
        ActivityInfo info = app.getPackageManager().resolveActivity(answer, 0).activityInfo;
        // Without exported set, the outside WeChat app could not start this activity.
        assertTrue(info.exported);
        // Built from the class that the manifest names and only created, so isFinishing shows that
        // finish() was called during onCreate.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), answer).create().get();
        assertTrue(activity.isFinishing());
    }
}
