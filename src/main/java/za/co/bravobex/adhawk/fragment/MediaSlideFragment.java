/*
 * Shows one media item as a square, screen-wide card image and makes tapping the card open the
 * viewer that matches the item. newInstance packs the Media into the fragment arguments, onCreate
 * unpacks it and picks the image URL, and onCreateView loads that URL into the card and attaches
 * one of four click listeners chosen by the media type. The media field is set only in onCreate,
 * so the arguments from newInstance must be in place before the fragment is created; onCreateView
 * and every listener read the field afterwards.
 */
package za.co.bravobex.adhawk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.reveldigital.adhawk.lib.Media;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.viewer.ImageViewer;
import za.co.bravobex.adhawk.viewer.VideoViewer;
import za.co.bravobex.adhawk.viewer.YouTubeViewer;

public class MediaSlideFragment extends Fragment {

    private static final String LOG_TAG = MediaSlideFragment.class.getSimpleName();

    private Media media;

    /**
     * URL loaded into the card; it starts empty and stays empty when no media item arrives in the
     * arguments.
     */
    private String imageUrl = "";

    /**
     * onCreate reads the item back under the "media_item" key written here, so a fragment built
     * without this factory ends up with a null media field.
     */
    public static MediaSlideFragment newInstance(Media item) {
        MediaSlideFragment myFragment = new MediaSlideFragment();

        Bundle args = new Bundle();
        // The Media is stored as a Parcelable in the arguments, which Android keeps when the
        // system recreates the fragment, so onCreate can restore it then too.
        args.putParcelable("media_item", item);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            media = data.getParcelable("media_item");
        }
        if (media != null) {
            // Type 0 items, which open in ImageViewer below, show their full image on the card.
            // Every other type shows its thumbnail, because for those types getImage carries what
            // the listeners pass on: a video, a YouTube id or a web address.
            if (media.getType() == 0) {
                imageUrl = media.getImage();
            }
            else {
                imageUrl = media.getThumbUrl();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_media_slide, container, false);

        // Display the screen image...
        final ImageView image = (ImageView)rootView.findViewById(R.id.img_card_image);

        // Width and height are both set to the display width in pixels, so the card is a square
        // that spans the screen; on a 1080-pixel-wide display the image is 1080 by 1080.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(width, width);
        image.setLayoutParams(imageParams);

        // Only load the image once the universal image loader has been initialised
        if (ImageLoader.getInstance().isInited()) {
            // If the loader was never initialised, nothing is loaded and the fallback drawable is
            // never shown either.
            ImageLoader.getInstance().displayImage(imageUrl, image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Failed and cancelled loads both fall back to the bundled no_image_available
                    // drawable. A successful load needs no handling because displayImage sets the
                    // bitmap on the view itself.
                    image.setImageResource(R.drawable.no_image_available);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    image.setImageResource(R.drawable.no_image_available);
                }
            });
        }

        // A single media item will play when clicked
        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(getActivity(), VideoViewer.class);
                // For video items, getImage holds the video location, which is sent along with the
                // Revel id and the registration key.
                videoIntent.putExtra("video", media.getImage());
                videoIntent.putExtra("video_id", media.getRevelId());
                videoIntent.putExtra("reg_key", media.getRegistrationKey());
                startActivity(videoIntent);
            }
        };

        // A single image item will be displayed when clicked
        View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent couponIntent = new Intent(getActivity(), ImageViewer.class);

                // ImageViewer receives every field it needs to show an item as a coupon, including
                // the coupon and redeemed flags and the media id.
                couponIntent.putExtra("image", media.getImage());
                couponIntent.putExtra("name", media.getTitle());
                couponIntent.putExtra("body", media.getBody());
                couponIntent.putExtra("image_id", media.getRevelId());
                couponIntent.putExtra("reg_key", media.getRegistrationKey());
                couponIntent.putExtra("is_coupon", media.isCoupon());
                couponIntent.putExtra("redeemed", media.isRedeemed());
                couponIntent.putExtra("media_id", media.getId());

                startActivity(couponIntent);
            }
        };

        // A single youtube item will stream the youtube video
        View.OnClickListener youtubeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent youtubeIntent = new Intent(getActivity(), YouTubeViewer.class);
                // For YouTube items, getImage is sent as the YouTube video id rather than as an
                // image URL.
                youtubeIntent.putExtra("youtube_id", media.getImage());
                startActivity(youtubeIntent);
            }
        };

        // A single webpage item will be displayed in a web browser
        View.OnClickListener webpageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The getImage string is parsed as the URI for an implicit ACTION_VIEW intent, so
                // whichever installed app handles that URI opens it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(media.getImage()));
                try {
                    getActivity().startActivity(browserIntent);
                }
                catch (ActivityNotFoundException e) {
                    // No browser available; ignore the click.
                }
            }
        };

        // Four types of ad content are supported.  Each one has a different
        // onClickListener to modify the behavior.
        if (media.getType() == 1) {
            // Type values outside 0 to 3 get no listener, so tapping their card does nothing.
            image.setOnClickListener(videoClickListener);
        } else if (media.getType() == 0) {
            image.setOnClickListener(imageClickListener);
        } else if (media.getType() == 2) {
            image.setOnClickListener(youtubeClickListener);
        } else if (media.getType() == 3) {
            image.setOnClickListener(webpageClickListener);
        }

        return rootView;
    }
}
