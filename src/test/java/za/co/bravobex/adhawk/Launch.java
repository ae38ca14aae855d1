/*
 * Drives a launcher start of the app under Robolectric and prints the visible text to standard
 * output instead of asserting anything. launch() follows the app's own first-run chain: the
 * launcher MainActivity hands off to IntroActivity, whose start button opens a second
 * MainActivity, and each hop is rebuilt from the Intent the previous activity started. print()
 * walks a view tree recursively and is run on the intro window, then on the drawer panel, then on
 * the content pane.
 */
package za.co.bravobex.adhawk;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.bravobex.adhawk.activity.IntroActivity;
import za.co.bravobex.adhawk.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would, under Robolectric: `mvn test -Dtest=Launch`. It goes through the
 * first-run intro, lets the playlists load from -Dreveldigital.api.url, opens the drawer and prints it,
 * then prints the texts of the section on show.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        print(intro.getWindow().getDecorView(), "intro: ");
        intro.findViewById(R.id.intro_start).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        // Fifty rounds of a real 100 ms sleep, each followed by draining the main looper, give
        // background loading about five seconds to finish and post its results back to the UI
        // thread.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The DrawerLayout is the first child of the content frame; its child 0 is the screen and
        // child 1 the drawer panel.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        drawer.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        print(drawer.getChildAt(1), "drawer: ");
        System.out.println("title: " + main.getTitle());
        print(drawer.getChildAt(0), "screen: ");
    }

    private static void print(View view, String prefix) {
        // An invisible view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so empty input fields still print their label.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(prefix + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), prefix);
            }
        }
    }
}
