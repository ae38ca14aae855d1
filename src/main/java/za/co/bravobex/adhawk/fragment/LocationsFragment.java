/*
 * Shows every beacon stored by RevelDAO as a vertical list of cards, separated by the theme's
 * divider, with NearbyBeaconAdapter handling binding and taps. The list is read once when the view
 * is created, so beacons added later appear only after the view is rebuilt.
 */
package za.co.bravobex.adhawk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.reveldigital.adhawk.lib.RevelDAO;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.adapter.NearbyBeaconAdapter;
import za.co.bravobex.adhawk.utils.DividerItemDecoration;

/**
 * Every known beacon as a card; a tap opens that beacon's media.
 */
public class LocationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_locations, container, false);
        RecyclerView cardView = (RecyclerView) rootView.findViewById(R.id.locations_list);
        cardView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cardView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        cardView.setAdapter(new NearbyBeaconAdapter(getActivity(), R.layout.nearby_beacon_card,
                RevelDAO.getInstance(getActivity()).getBeacons()));
        return rootView;
    }
}
