package za.co.bravobex.adhawk.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import static za.co.bravobex.adhawk.utils.Globals.EXTRA_YOUTUBE_ID;

/**
 * Plays a YouTube video through its embed page; expects the video id in "youtube_id".
 */
public class YouTubeViewer extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra(EXTRA_YOUTUBE_ID));
    }
}
