package za.co.bravobex.adhawk.utils;

/**
 * The part of YouTube's oEmbed reply that the app reads; gson fills it.
 */
public class YouTubeInfo {

    private String title;

    public String getTitle() {
        return title;
    }
}
