package za.co.bravobex.adhawk;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.bravobex.adhawk.activity.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one local HTTP server on the port of the string resources' URLs, where the
 * stand-ins' URL settings point too, answering by path; and the app started past its first-run intro.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    protected static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private static MockWebServer server;

    @Before
    public void startServer() throws Exception {
        replies.clear();
        requests.clear();
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request);
                    MockResponse reply = replies.get(request.getPath().split("\\?")[0]);
                    return reply != null ? reply : new MockResponse().setResponseCode(404);
                }
            });
            server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.rewards_api_url)).getPort());
        }
        System.setProperty("reveldigital.api.url", "http://localhost:" + server.getPort());
        System.setProperty("reveldigital.player.url", "http://localhost:" + server.getPort());
    }

    protected static void serve(String path, String body) {
        replies.put(path, new MockResponse().setBody(body));
    }

    /** The first request that reached the server for this path, waiting for it if need be. */
    protected static RecordedRequest request(final String path) throws Exception {
        final RecordedRequest[] found = new RecordedRequest[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecordedRequest r : requests) {
                    if (r.getPath().startsWith(path)) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds, while background work (HTTP, tasks) goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /** MainActivity as the launcher starts it once the intro has been seen. */
    protected static MainActivity startMain(Intent intent) {
        return launchMain(intent).get();
    }

    protected static ActivityController<MainActivity> launchMain(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_time", false).commit();
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The drawer that MainActivity's base builds as its content view. */
    protected static DrawerLayout drawer(MainActivity main) {
        return (DrawerLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The drawer view showing this text: a section title, a counter or the account header's texts. */
    protected static TextView drawerText(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        drawer(main).getChildAt(1).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }
}
