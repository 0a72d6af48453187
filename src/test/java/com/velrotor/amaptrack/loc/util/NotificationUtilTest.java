/*
 * Checks NotificationUtil.buildNotification with default options and with caller options, along
 * with the notification channel it makes once a process. Static fields are reset before each test
 * so that every test makes the channel afresh. The channel is looked up with the package name as
 * its id.
 */
package com.velrotor.amaptrack.loc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.galrivo.drive.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.dcloud.PandoraEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // The channel is made once a process; each test starts as a new process does.
        ReflectionHelpers.setStaticField(NotificationUtil.class, "isCreatedChannel", false);
        ReflectionHelpers.setStaticField(NotificationUtil.class, "notificationManager", null);
    }

    private NotificationChannel channel() {
        return app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName());
    }

    @Test
    public void buildsTheNotificationAndChannelFromDefaults() {
        Notification notification = NotificationUtil.buildNotification(app, null);
        // With null options the title falls back to the app name, the same value that getAppName
        // returns below.
        assertEquals("Galrivo Drive", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在后台运行", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals(PandoraEntryActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        NotificationChannel channel = channel();
        assertEquals("AMapBackgroundLocation", channel.getName());
        assertTrue(channel.shouldShowLights());
        assertEquals(Color.BLUE, channel.getLightColor());
        assertTrue(channel.canShowBadge());
        assertEquals("Galrivo Drive", NotificationUtil.getAppName(app));
    }

    @Test
    public void optionsOverrideDefaultsAndTheChannelIsMadeOnce() {
        JSONObject options = new JSONObject();
        options.put("contentTitle", "Trip");
        // A key that is present with a null value overrides the default, so the text comes out
        // null rather than the default text.
        options.put("contentText", null);
        options.put("enableLights", false);
        // Parsed as a color string; #FF0000 equals Color.RED, which is checked on the channel
        // below.
        options.put("lightColor", "#FF0000");
        options.put("showBadge", false);
        Notification notification = NotificationUtil.buildNotification(app, options);
        assertEquals("Trip", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        // A second build, now with defaults, must not make the channel again, so its lights, color
        // and badge stay as the first call's options set them.
        NotificationUtil.buildNotification(app, null);
        NotificationChannel channel = channel();
        assertFalse(channel.shouldShowLights());
        assertEquals(Color.RED, channel.getLightColor());
        assertFalse(channel.canShowBadge());
    }

    @Test
    public void malformedLightColorGivesNull() {
        JSONObject options = new JSONObject();
        options.put("lightColor", "blue-ish");
        // A color string that cannot be parsed makes the whole build return null instead of
        // throwing.
        assertNull(NotificationUtil.buildNotification(app, options));
    }
}
