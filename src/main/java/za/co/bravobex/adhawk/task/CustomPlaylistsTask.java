/*
 * Fetches every playlist the API key can see on a background thread, keeps only those whose group
 * name equals the first execute argument (ignoring case), and passes what is left to the listener
 * on the UI thread. Any exception during the fetch or the filtering becomes an empty list, so the
 * listener gets an empty list rather than null.
 */
package za.co.bravobex.adhawk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.reveldigital.api.Playlist;
import com.reveldigital.api.service.PlaylistService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import za.co.bravobex.adhawk.activity.MainActivity;

/**
 * Downloads the playlists of a given group
 * as an AsyncTask.
 */
public class CustomPlaylistsTask extends AsyncTask<String, Void, List<Playlist>> {

    private final static String LOG_TAG = CustomPlaylistsTask.class.getSimpleName();

    public interface OnCompleted {
        void OnCompleted(List<Playlist> result);
    }

    private OnCompleted listener;
    private String apiKey;

    public CustomPlaylistsTask(String key, OnCompleted listener) {
        this.apiKey = key;
        this.listener = listener;
    }

    @Override
    protected List<Playlist> doInBackground(String... groups) {
        List<Playlist> list;
        // contact the API through the client service
        PlaylistService service = new PlaylistService.Builder()
                .setApiKey(apiKey).build();
        try {
            list = service.getPlaylists();

            // keep only the playlists of the requested group
            Iterator<Playlist> it = list.iterator();
            // Removing through the iterator filters the fetched list in place without a
            // ConcurrentModificationException. For group "Lobby", a playlist in "lobby" stays,
            // while one in "Foyer" or with a null group name goes, since equalsIgnoreCase(null) is
            // false.
            while (it.hasNext())
                if (!groups[0].equalsIgnoreCase(it.next().getGroupName()))
                    it.remove();
        } catch (Exception e) {
            if (MainActivity.LOG_ENABLED)
                Log.w(LOG_TAG, e);

            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<Playlist> result) {
        listener.OnCompleted(result);
    }
}
