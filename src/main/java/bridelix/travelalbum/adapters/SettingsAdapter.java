/*
 * Lists settings rows in a RecyclerView. Each row is either an icon row that forwards taps with
 * its position, or a switch row that forwards toggles, both to one SettingsItemListener. Binding
 * hides both controls first and then shows the one the item needs, so a recycled holder never
 * shows both. Every switch row takes its state from the enable-notifications preference, whichever
 * item it is.
 */
package bridelix.travelalbum.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bridelix.travelalbum.R;
import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.models.SettingsItem;
import bridelix.travelalbum.views.SwitchBase;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsHolder> {
    private List<SettingsItem> items;
    /**
     * Receives both icon-row taps with their position and switch changes.
     */
    private final SettingsItem.SettingsItemListener listener;
    private final Context context;

    public SettingsAdapter(ArrayList<SettingsItem> items, SettingsItem.SettingsItemListener listener,Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SettingsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsHolder holder, int position) {
        bindHolder(holder,position);
    }

    public static class SettingsHolder extends  RecyclerView.ViewHolder{
        ImageView iconView;
        TextView titleView;
        SwitchBase switchView;
        ConstraintLayout container;

        public SettingsHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.settingsIv);
            titleView = itemView.findViewById(R.id.settingsTv);
            switchView = itemView.findViewById(R.id.settingsSwitch);
            container = itemView.findViewById(R.id.settingsContainer);
        }
    }
    /**
     * hideControls must run before the branch below, which makes exactly one control visible.
     */
    public void bindHolder(SettingsHolder holder, final int position){
        hideControls(holder);
        // items without an icon are shown as a switch
        if(items.get(position).getIconRes()== 0){
            holder.switchView.setVisibility(View.VISIBLE);
            // A holder reused from an icon row drops that row's click.
            holder.container.setOnClickListener(null);
            // Reads the stored notifications flag on each bind, so the switch shows that value and
            // not a previous row's state.
            holder.switchView.setState(new AppPrefs(context).getEnableNotifications().get());
            setSwitchListener(holder);
        }else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(items.get(position).getIconRes());
            // Position is captured per bind; a tap reports the index this row had when it was
            // bound.
            holder.container.setOnClickListener((View view)->listener.onItemClick(position));
        }
        holder.titleView.setText(items.get(position).getTitle());
    }
    public void setSwitchListener(SettingsHolder holder){
        // Forwards only the checked value; the listener is not told which row changed.
        holder.switchView.setOnCheckedListener(isChecked -> listener.onSwitchChanged(isChecked));
    }
    private void hideControls(SettingsHolder holder){
        holder.iconView.setVisibility(View.GONE);
        holder.switchView.setVisibility(View.GONE);
    }
    public SettingsHolder createHolder(ViewGroup parent, int type){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_item, parent, false);
        return new SettingsHolder(view);
    }
}
