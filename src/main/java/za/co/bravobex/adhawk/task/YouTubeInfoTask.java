/*
 * Looks up a YouTube video's details by id on a background thread and writes the title into the
 * given TextView. Results are cached by video id in a static map shared by all instances, where
 * "running" marks a lookup in flight. A task that finds that marker, or whose request fails,
 * cancels itself, so onPostExecute does not run for it.
 */
package za.co.bravobex.adhawk.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.activity.MainActivity;
import za.co.bravobex.adhawk.utils.YouTubeInfo;

// Fetches YouTube video info through the oEmbed endpoint.
public class YouTubeInfoTask extends AsyncTask<String, Void, YouTubeInfo> {

    private final static String LOG_TAG = YouTubeInfoTask.class.getSimpleName();
    private static ConcurrentMap concurrentMap = new ConcurrentHashMap();
    private final TextView textView;

    public YouTubeInfoTask(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected YouTubeInfo doInBackground(String... params) {

        YouTubeInfo youTubeInfo = null;

        if (concurrentMap.containsKey(params[0])) {
            if (concurrentMap.get(params[0]).equals("running")) {
                this.cancel(true);
            } else {
                youTubeInfo = (YouTubeInfo) concurrentMap.get(params[0]);
            }
        } else {
            concurrentMap.putIfAbsent(params[0], "running");

            // Uri.encode escapes the colon, slashes, question mark and equals sign of the watch
            // URL, so it travels as one url parameter value. The base endpoint comes from a string
            // resource read through the TextView's context.
            Request request = new Request.Builder()
                    .url(textView.getContext().getString(R.string.youtube_oembed_url) + "?url="
                            + Uri.encode("https://www.youtube.com/watch?v=" + params[0]) +
                            "&format=json").build();

            try {
                Response response = client.newCall(request).execute();
                String jsonString = response.body().string();
                youTubeInfo = gson.fromJson(jsonString, YouTubeInfo.class);
                concurrentMap.put(params[0], youTubeInfo);
            } catch (Exception e) {
                // Cancelling routes the task to onCancelled, so no title is set from the null
                // result. Removing the marker lets a later task for this id try again.
                this.cancel(true);
                concurrentMap.remove(params[0]);
                if (MainActivity.LOG_ENABLED)
                    Log.w(LOG_TAG, e);
            }
        }

        return youTubeInfo;
    }

    @Override
    protected void onPostExecute(YouTubeInfo yt) {
        super.onPostExecute(yt);
        textView.setText(yt.getTitle());
    }
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
}
