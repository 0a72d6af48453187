/*
 * Runs the app's start path once and prints what it finds rather than asserting anything. It
 * resolves the launcher activity from the manifest and brings it up, then asks FloatBallService to
 * show the ball. It runs the service that request started and prints the ball's window position,
 * size and visibility.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import com.prilenix.floatball.service.FloatBallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The start: the app from its manifest, its launcher activity, and the float ball it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loading the class by the manifest's name builds whichever activity the manifest declares
        // as launcher; asSubclass fails at once if that class is not an Activity.
        Class<? extends Activity> entry = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(entry, launch).setup().get();
        System.out.println(app.getClass().getSimpleName() + " started " + app.getString(app.getApplicationInfo().labelRes)
                + ", launcher " + entry.getName());

        // Under Robolectric a started service is only recorded, so the next two lines take its
        // intent and run onCreate and onStartCommand with flags 0 and startId 1.
        new FloatBallService().showService(activity);
        Intent started = shadowOf(app).getNextStartedService();
        FloatBallService service = Robolectric.buildService(FloatBallService.class, started).create().startCommand(0, 1).get();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews();
        // The last view added to the window manager is taken to be the ball.
        View ball = views.get(views.size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        System.out.println("float ball at (" + params.x + ", " + params.y + "), " + params.width + "x" + params.height
                + (ball.getVisibility() == View.VISIBLE ? ", visible" : ", not visible"));
    }
}
