/*
 * Lists coupons by title in a ListView, with an empty-state view when there are none. onResume
 * fetches the coupons through listCoupons and rebuilds the adapter, so changes made elsewhere show
 * when the user returns. A subclass chooses which coupons appear by overriding listCoupons, as
 * DealsFragment does. A tap opens ViewBeaconActivity on that single coupon.
 */
package za.co.bravobex.adhawk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.reveldigital.adhawk.lib.Media;
import com.reveldigital.adhawk.lib.RevelDAO;

import java.util.ArrayList;
import java.util.List;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.activity.ViewBeaconActivity;

/**
 * The starred coupons as a list of titles, re-read on every resume; a tap opens the coupon.
 */
public class FavoritesFragment extends Fragment {

    private ListView list;
    /**
     * Kept in the same order as the titles given to the adapter, so a list position indexes
     * straight into it; it is null until the first onResume.
     */
    private List<Media> coupons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        list = (ListView) rootView.findViewById(R.id.coupon_list);
        list.setEmptyView(rootView.findViewById(R.id.coupon_list_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position lines up because the titles were built from this list in order.
                Media media = coupons.get(position);
                Intent intent = new Intent(getActivity(), ViewBeaconActivity.class);
                intent.putExtra("single_media", media);
                intent.putExtra("beacon_id", media.getBeaconRevelId());
                // The coupon's own title stands as the screen title, and the coupon's beacon id
                // goes along with it.
                intent.putExtra("beacon_name", media.getTitle());
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        coupons = listCoupons(RevelDAO.getInstance(getActivity()));
        List<String> titles = new ArrayList<>();
        for (Media m : coupons) {
            titles.add(m.getTitle());
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    /**
     * The coupons this list shows.
     */
    protected List<Media> listCoupons(RevelDAO db) {
        return db.getStarredCoupons();
    }
}
