/*
 * Binds a list of beacons to RecyclerView rows inflated from the layout id given to the
 * constructor, showing each beacon's name and readable address. A tap on a row starts
 * ViewBeaconActivity with that beacon's id and name, and with location filtering switched off.
 */
package za.co.bravobex.adhawk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.reveldigital.adhawk.lib.Beacon;

import java.util.List;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.activity.ViewBeaconActivity;

/**
 * One card per beacon with its name and address; a tap opens the beacon's media.
 */
public class NearbyBeaconAdapter extends RecyclerView.Adapter<NearbyBeaconAdapter.ViewHolder> {

    /**
     * Used to start the viewer from a click, so it must be a context that can start activities.
     */
    private final Context context;
    private final int layoutId;
    /**
     * The caller's own list, not a copy: clear empties it for the caller too.
     */
    private final List<Beacon> beacons;

    public NearbyBeaconAdapter(Context context, int layoutId, List<Beacon> beacons) {
        this.context = context;
        this.layoutId = layoutId;
        this.beacons = beacons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
        // still supplies the layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Beacon beacon = beacons.get(position);
        holder.name.setText(beacon.getName());
        holder.address.setText(beacon.getReadableAddress());
        // A fresh listener is set on every bind because rows are reused; it captures this
        // position's beacon, so a recycled row never opens the beacon it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewBeaconActivity.class);
                intent.putExtra("beacon_id", beacon.getRevelId());
                intent.putExtra("beacon_name", beacon.getName());
                intent.putExtra("location_filtering", false);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beacons.size();
    }

    public void clear() {
        beacons.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain beacon_name and beacon_address, or the text calls in
            // onBindViewHolder fail.
            name = (TextView) itemView.findViewById(R.id.beacon_name);
            address = (TextView) itemView.findViewById(R.id.beacon_address);
        }
    }
}
