package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;

/**
 * The host's part of "Start the app" (README): launches Splash under Robolectric against the
 * server in sos.server, starts the screen Splash routes to and prints its class and visible texts.
 * Not part of the test run (its name matches no test pattern); run it with -Dtest=LaunchSplash,
 * and -Dactivation=1 to start as an activated user.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSplash {

    @Test
    public void launch() throws Exception {
        DataStore.getInstance(RuntimeEnvironment.getApplication()).saveActivationStatus(Integer.getInteger("activation", -1));
        App.bindTraceService();
        Intent next = App.start(null);

        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Landed on " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    /** Prints the text (or, when empty, the hint) of every shown TextView and Button. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
