/*
 * Gives every screen test one base. Before each test it takes the application that Robolectric has
 * already created and opens the preferences file named by the app_name string. After each test it
 * tears down Parse and the image loader singleton, so state in their static instances does not
 * carry into the next test. Subclasses start screens with start, drive them with clickItem and
 * clickDialogButton, and poll with waitFor. They read results back through textOf, dialogText,
 * nextStarted and prefs. clickItem, clickDialogButton and waitFor idle the main looper, so
 * callbacks queued there run before the test asserts.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does (see TestStartSolrovan) and resets its static SDKs after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The cast fails with ClassCastException if the running application is not a StartSolrovan.
     */
    protected StartSolrovan app;
    /**
     * Mode 0 is MODE_PRIVATE. Tests seed values here before starting a screen, and afterwards read
     * what the screen stored.
     */
    protected SharedPreferences prefs;

    @Before
    public void startApp() {
        app = (StartSolrovan) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), 0);
    }

    @After
    public void stopSdks() throws Exception {
        // destroy is not public, so it is reached through reflection and invoked with a null
        // target because it is static. If the method is absent, getDeclaredMethod throws and the
        // teardown fails.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        // Only tears down a loader that some screen initialised during this test.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and clickable when this returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for Parse's and the image loader's callbacks. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait is bounded at 600 rounds of 100 ms, about a minute, before fail. Each round
        // first runs the main-thread tasks that network and loader callbacks post, then checks the
        // condition.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives background threads time to finish their requests between idles.
            Thread.sleep(100);
        }
        fail("timed out");
    }

    protected static Class<?> nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next start. Null means nothing more was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    protected static Class<?> classOf(Intent intent) {
        try {
            // Expects an explicit intent. The class is resolved by the component's class name, and
            // a name that cannot be loaded fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** All texts shown in a view tree, one per line. */
    protected static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        // Hidden or gone views add nothing, and neither do their children, so the result holds
        // only what a user could see. For example, a gone layout holding a TextView gives "".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A CompoundButton is also a TextView, so a ticked box gives "[x] " followed by its label
        // and a newline.
        if (view instanceof CompoundButton) {
            text.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Clicks a grid or list item as a tap on it does. */
    protected static void clickItem(AdapterView<?> items, int position) {
        // Builds a fresh item view from the adapter and passes the position as the row id too.
        // Idling afterwards runs whatever the item listener posted.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs another app's activity that answers the filter. */
    protected void installActivity(ComponentName activity, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The component is registered first and the filter is then attached to it, so intent
        // resolution can match the filter to that activity.
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    protected static Dialog latestDialog() {
        // Returns the latest dialog created in this test even after it is dismissed, which is why
        // dialogText checks isShowing.
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        Dialog dialog = latestDialog();
        // Gives "" when there is no dialog or it has been dismissed, so a contains assertion fails
        // instead of throwing.
        return dialog == null || !dialog.isShowing() ? "" : textOf(dialog.getWindow().getDecorView());
    }

    /** Clicks the button of the latest popup. */
    protected static void clickDialogButton() {
        // Clicks only the first Button, in depth-first layout order, that handles the click. This
        // throws NullPointerException when no dialog exists.
        clickButton(latestDialog().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns performClick's result, which is true when a click listener ran. A Button without a
     * listener returns false, so the search goes on to its later siblings.
     */
    private static boolean clickButton(View view) {
        if (view instanceof Button) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
