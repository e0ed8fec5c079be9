/*
 * Runs the app's launch path under Robolectric and prints what appears instead of asserting it. It
 * prints the splash's visible texts, then the activity the splash starts after one second of
 * main-looper time, that activity's title, and the visible non-empty rows of the first list found
 * on it. Texts are gathered depth first and joined with " | ".
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's starter, not a test (surefire's default run leaves it out): starts the app as the
 * launcher does, lets the splash hand over and prints the screen that opened, its title and rows.
 * Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(StartWindow.class, launch).setup().get();
        System.out.println("Splash: " + texts(splash.getWindow().getDecorView()));
        // One second of looper time lets the splash's delayed hand-over run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The shadow only records the started intent, so the activity named in it is built and set
        // up here.
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Opened: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
        ListView list = firstList(screen.getWindow().getDecorView());
        if (list != null) {
            // Makes the list create its children from the adapter, so getChildCount reflects the
            // rows.
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).isShown() && !texts(list.getChildAt(i)).isEmpty())
                    System.out.println("  " + texts(list.getChildAt(i)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches depth first in child order and returns the first ListView met, or null when there
     * is none.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * A hidden TextView gives an empty string, and any other view that is not a group also gives
     * one. A group joins its children's non-empty texts, so children "A", a hidden one and "B"
     * give "A | B".
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return view.isShown() ? ((TextView) view).getText().toString() : "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    sb.append(sb.length() > 0 ? " | " : "").append(text);
            }
        return sb.toString();
    }
}
