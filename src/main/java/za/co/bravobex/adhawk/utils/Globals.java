/*
 * Gathers the string constants the app shares as SharedPreferences keys, Intent extra names and
 * file names, so the code that writes a value and the code that reads it use one key.
 */
package za.co.bravobex.adhawk.utils;

public class Globals {

    public final static String DIRECTORY_NAME = ".data";
    public final static String PARCEL_MEDIA = "media_item";

    // preference tags
    public final static String PREF_CONF_ID = "conference_id";
    public final static String PREF_APIKEY = "api_key";
    public final static String PREF_USERNAME = "username";
    public final static String PREF_USERPHONE = "phone";
    public final static String PREF_USEREMAIL = "email";
    public final static String PREF_USERPIC_URL = "profile_pic_url";
    public final static String PREF_USERPIC = "profilepic";
    public final static String PREF_USERGENDER = "gender";
    /**
     * The birth date is kept as three int preferences. SesEmail reads them with a default of 0 and
     * writes them as month/day/year, so an unset date shows as 0/0/0.
     */
    public final static String PREF_USER_BIRTHDAY = "birthday";
    public final static String PREF_USER_BIRTHMONTH = "birthmonth";
    public final static String PREF_USER_BIRTHYEAR = "birthyear";

    public final static String FIRST_TIME = "first_time";
    public final static String REGISTRATION_COMPLETE = "registration_complete";
    public final static String PREF_SENT_TOKEN_TO_SERVER = "sent_token_to_server";
    public final static String PREF_GCM_INSTANCE_ID = "gcm_instance_id";
    public final static String LAST_KNOWN_LOCATION = "last_known_location";

    public final static String NEWS_PLAYLIST_ID = "news_playlist_id";
    public final static String NEWS_PLAYLIST_NAME = "news_playlist_name";
    public final static String SPECIALS_PLAYLIST_ID = "specials_playlist_id";
    public final static String SPECIALS_PLAYLIST_NAME = "specials_playlist_name";
    public final static String CUSTOM_PLAYLIST_LOGO = "logo";

    public final static String SAVED_IMAGE_NAME = "profile.jpeg";
    public final static String EXTRA_LOCATION_FILTER = "location_filtering";
    public final static String EXTRA_SINGLE_MEDIA = "single_media";
    public final static String EXTRA_YOUTUBE_ID = "youtube_id";
    /**
     * The resource extras carry media URLs: ImageViewer hands EXTRA_IMAGE_RESOURCE to its image
     * loader, and VideoViewer hands EXTRA_VIDEO_RESOURCE to setVideoPath.
     */
    public final static String EXTRA_VIDEO_RESOURCE = "video";
    public final static String EXTRA_IMAGE_RESOURCE = "image";
    /**
     * Id extras travel as strings, and the viewers turn them into ints with Integer.parseInt
     * before posting an affidavit.
     */
    public final static String EXTRA_IMAGE_ID = "image_id";
    public final static String EXTRA_IMAGE_NAME = "name";
    public final static String EXTRA_IMAGE_BODY = "body";
    public final static String EXTRA_VIDEO_ID = "video_id";
    public final static String EXTRA_IMAGE_REG_KEY = "reg_key";
    /**
     * Both registration-key names hold the same string, so either viewer reads the same extra
     * whichever name it uses.
     */
    public final static String EXTRA_VIDEO_REG_KEY = "reg_key";
    public final static String EXTRA_IMAGE_COUPON = "is_coupon";
    public final static String EXTRA_IMAGE_REDEEMED = "redeemed";
    public final static String EXTRA_IMAGE_MEDIA_ID = "media_id";
    public final static String EXTRA_BEACON_ID = "beacon_id";
    public final static String EXTRA_BEACON_NAME = "beacon_name";
}
