/*
 * Shows a list of location entries, each row with a title, a description and an icon. The icon is
 * visible only on the selected row, and row taps are passed on to an optional listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDLocationBean;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    /**
     * Starts at 0, so the first row shows the icon until setSelectedPosition is called.
     */
    private int selectedPosition = 0;// 默认选中

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private List<QDLocationBean> locations;

    public LocationAdapter(List<QDLocationBean> locations){
        this.locations= locations;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gaode_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        // Both branches set visibility because a recycled holder keeps the state of the row it
        // last showed.
        if (position==selectedPosition){
            holder.iconView.setVisibility(View.VISIBLE);
        }else{
            holder.iconView.setVisibility(View.GONE);
        }
        holder.titleView.setText(locations.get(position).getSampleLocationInfo());
        holder.descriptionView.setText(locations.get(position).getDetailLocationInfo());
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public  class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView descriptionView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tv_title);
            descriptionView = itemView.findViewById(R.id.tv_desc);
            iconView = itemView.findViewById(R.id.iv_icon);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onItemClick(q());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index: rows already on screen keep their icon until they are bound again, so
     * callers must notify the adapter to refresh them.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

}
