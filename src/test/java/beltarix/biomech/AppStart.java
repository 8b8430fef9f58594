/*
 * Launches SplashScreen under Robolectric with ClinicServer running and prints the splash screen's
 * visible texts. It then advances the main looper by three seconds, so that any navigation posted
 * within that delay has run, builds the activity that was started and prints it too. print walks
 * the window's view tree depth first through collect.
 */
package beltarix.biomech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import beltarix.biomech.hosts.ClinicServer;

/**
 * Starts the app as the launcher does (README: "Start"): SplashScreen with the clinic's server
 * replacement up, then the screen it opens, printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ClinicServer.start();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(screen);
        // Without this idle, the started-activity check below would find nothing recorded yet.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The recorded intent is passed on, so any extras set by SplashScreen reach the next
        // screen.
        print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Returning here also skips the whole subtree, so texts inside a hidden layout are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field that shows only its hint is printed with that hint instead.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
