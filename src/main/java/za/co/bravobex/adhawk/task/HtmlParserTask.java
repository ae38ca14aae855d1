/*
 * Fetches a page with Jsoup on a background thread and shows its title in the TextView given to
 * the constructor. A static map shared by all instances caches titles by URL. It marks a URL
 * "running" while its first fetch is under way, so a second task for that URL cancels itself
 * instead of fetching again.
 */
package za.co.bravobex.adhawk.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import za.co.bravobex.adhawk.activity.MainActivity;

public class HtmlParserTask extends AsyncTask<String, Void, String> {

    private final static String LOG_TAG = HtmlParserTask.class.getSimpleName();
    private static ConcurrentMap concurrentMap = new ConcurrentHashMap();
    private final TextView textView;

    public HtmlParserTask(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected String doInBackground(String... params) {

        String title;

        if (concurrentMap.containsKey(params[0])) {
            if (concurrentMap.get(params[0]).equals("running")) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the TextView
                // keeps whatever it already showed.
                this.cancel(true);
                return null;
            } else {
                title = (String) concurrentMap.get(params[0]);
            }
        } else {
            concurrentMap.putIfAbsent(params[0], "running");
            try {
                Document doc = Jsoup.connect(params[0]).get();
                concurrentMap.put(params[0], doc.title());
                title = doc.title();
            } catch (Exception e) {
                if (MainActivity.LOG_ENABLED)
                    Log.w(LOG_TAG, e);
                // Dropping the "running" marker lets a later task retry this URL; this task shows
                // the fallback text instead.
                concurrentMap.remove(params[0]);
                title = "Webpage";
            }
        }

        return title;
    }

    @Override
    protected void onPostExecute(String title) {
        super.onPostExecute(title);
        textView.setText(title);
    }
    private final OkHttpClient client = new OkHttpClient();
}
