/*
 * Drives FloatBallService through Robolectric against a real launcher activity: show, hide, stop,
 * drag, tap and the rounded-bitmap helper. Each test first opens PandoraEntryActivity, because the
 * service is handed that activity and the tap test depends on the live-activity list. show() turns
 * the recorded start request into a created and started service and returns its single overlay
 * window. Positions are read back from the shadow window manager, and the service is destroyed
 * after each test so that its onDestroy runs before the next test.
 */
package com.prilenix.floatball.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.prilenix.floatball.R;
import com.prilenix.floatball.utils.CloseActivityUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import io.dcloud.PandoraEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class FloatBallServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FloatBallService ball = new FloatBallService();
    private ActivityController<PandoraEntryActivity> launcher;
    private Activity activity;
    private ServiceController<FloatBallService> service;

    @Before
    public void openLauncher() {
        // Each test starts as a new process does.
        CloseActivityUtils.activityList.clear();
        launcher = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        activity = launcher.get();
    }

    @After
    public void destroyService() {
        // Null when the test never started the service, or when the test has already destroyed it
        // itself.
        if (service != null) service.destroy();
    }

    /** showService, then the service that it started, run as Android runs it. */
    private View show() {
        ball.showService(activity);
        // Robolectric only records the start request; building the service from that intent runs
        // onCreate and onStartCommand, which are expected to add the overlay.
        service = Robolectric.buildService(FloatBallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<View> overlays = overlays();
        assertEquals(1, overlays.size());
        return overlays.get(0);
    }

    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            // Only overlay-type windows count, so windows of any other type are left out.
            if (params(view).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) overlays.add(view);
        }
        return overlays;
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, so the gap between a DOWN and its UP
        // comes only from real waiting, such as the Thread.sleep calls below.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void setAppInForeground(boolean foreground) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        // CACHED marks the app as backgrounded; the shadow ActivityManager then reports this one
        // process and no other.
        process.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void showAddsTheBallNearTheRightEdgeWithTheFallbackIcon() {
        View view = show();
        WindowManager.LayoutParams params = params(view);
        // The expected x is 320 - 60 = 260, and y is 470 / 3 = 156 after integer division.
        assertEquals(66, params.width);
        assertEquals(66, params.height);
        assertEquals(320 - 60, params.x);
        assertEquals(470 / 3, params.y);
        ImageView image = view.findViewById(R.id.iv_float_image);
        // With no icon set on the shadow package manager, the ball falls back to the launcher
        // mipmap.
        assertEquals(R.mipmap.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf((View) view.findViewById(R.id.rl_float_parent)).getAnimations().get(0) instanceof ScaleAnimation);
    }

    @Test
    public void showUsesTheAppIconWhenThePackageManagerHasIt() {
        ColorDrawable icon = new ColorDrawable(Color.RED);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        assertSame(icon, ((ImageView) show().findViewById(R.id.iv_float_image)).getDrawable());
    }

    @Test
    public void aRefusedOverlayIsTriedAgainOnTheNextShow() {
        ball.showService(activity);
        service = Robolectric.buildService(FloatBallService.class, shadowOf(app).getNextStartedService()).create();
        // Keeps the real window manager so that it can be put back for the retry.
        WindowManager granted = ReflectionHelpers.getField(service.get(), "windowManager");
        // Every call on this proxy throws BadTokenException, the way a refused overlay permission
        // does, so the first onStartCommand adds no window.
        ReflectionHelpers.setField(service.get(), "windowManager", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    throw new WindowManager.BadTokenException("permission denied for window type 2038");
                }));
        service.startCommand(0, 1);
        assertTrue(overlays().isEmpty());

        ReflectionHelpers.setField(service.get(), "windowManager", granted);
        // The failed attempt must not leave the service treating the ball as shown, so a second
        // showService is expected to send a new start request.
        ball.showService(activity);
        Intent again = shadowOf(app).getNextStartedService();
        assertNotNull(again);
        service.withIntent(again).startCommand(0, 2);
        assertEquals(1, overlays().size());
    }

    @Test
    public void hideKeepsTheBallInPlaceAndShowBringsItBack() {
        View view = show();
        // Hiding only makes the view invisible; the window stays added.
        ball.hideService();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(1, overlays().size());
        ball.showService(activity);
        // A ball that is shown but hidden comes back in place without a new start request.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(260, params(view).x);
        assertEquals(156, params(view).y);
    }

    @Test
    public void stopRemovesTheBallAndShowStartsItAgain() {
        show();
        ball.stopService(activity);
        assertEquals(FloatBallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric records stopService without destroying the service, so the test destroys it
        // and clears the field, which keeps @After from destroying it a second time.
        service.destroy();
        service = null;
        assertTrue(overlays().isEmpty());
        ball.showService(activity);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dragMovesTheBallAndALongPressSnapsItToEitherEdge() throws Exception {
        // In the background a tap starts the launcher, so the null check at the end shows that
        // neither drag was taken as a tap.
        setAppInForeground(false);
        View view = show();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 110, 120);
        // The ball moves by the finger's offset: 260 + 10 = 270 and 156 + 20 = 176.
        assertEquals(270, params(view).x);
        assertEquals(176, params(view).y);
        // Waits 200 ms before lifting; on lift x is expected back at 260, while y keeps the
        // dragged value of 176.
        Thread.sleep(200);
        touch(view, MotionEvent.ACTION_UP, 110, 120);
        assertEquals(260, params(view).x);
        assertEquals(176, params(view).y);

        touch(view, MotionEvent.ACTION_DOWN, 110, 120);
        // Dragging 200 to the left puts x at 260 - 200 = 60; on lift it is expected to snap to the
        // left edge, 0.
        touch(view, MotionEvent.ACTION_MOVE, -90, 120);
        Thread.sleep(200);
        touch(view, MotionEvent.ACTION_UP, -90, 120);
        assertEquals(0, params(view).x);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tapBringsTheAppBackOnlyFromTheBackground() {
        // A tap should start the launcher only when the app is in the background and a live
        // activity is left.
        View view = show();
        setAppInForeground(true);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertNull(shadowOf(app).getNextStartedActivity());

        setAppInForeground(false);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PandoraEntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The flags must match exactly; NEW_TASK is needed when an activity is started from a
        // context that is not an activity, such as a service.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        assertEquals(260, params(view).x);

        // Destroying the launcher removes it from the live-activity list, after which a tap in the
        // background starts nothing.
        launcher.pause().stop().destroy();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void roundBitmapTakesTheOuterSize() {
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // The result takes the given 200 x 200 size, not the size of the 100 x 50 source.
        Bitmap round = ball.getRoundBitmapByShader(source, 200, 200, 40, 4);
        assertEquals(200, round.getWidth());
        assertEquals(200, round.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, round.getConfig());
        // A null source gives null rather than an exception.
        assertNull(ball.getRoundBitmapByShader(null, 200, 200, 40, 4));
    }
}
