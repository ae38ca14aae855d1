/*
 * Feeds a ViewPager with one MediaSlideFragment per Media item, built when the pager asks for a
 * position. setUp replaces the whole list, and setUpSingle shows one item as a one-page list.
 * Before either call, the count is 0.
 */
package za.co.bravobex.adhawk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.reveldigital.adhawk.lib.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.bravobex.adhawk.fragment.MediaSlideFragment;

/**
 * Pages of a beacon's media, one MediaSlideFragment per item.
 */
public class MediaAdapter extends FragmentStatePagerAdapter {

    private List<Media> medias = new ArrayList<>();

    public MediaAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setUp(List<Media> medias) {
        this.medias = medias;
    }

    public void setUpSingle(Media media) {
        setUp(Collections.singletonList(media));
    }

    @Override
    public Fragment getItem(int position) {
        return MediaSlideFragment.newInstance(medias.get(position));
    }

    @Override
    public int getCount() {
        return medias.size();
    }
}
