/*
 * Shows the drivers in a RecyclerView and passes taps and long presses on a row to a
 * DriverItemClick listener. Each row shows the driver's name, rule-set name and a status badge:
 * green "active" for the active driver, or a co-driver badge when the id matches the session's
 * co-driver. An entry whose id is -1 is drawn as a login/add entry instead. animateTo reconciles
 * the held list with a new one in place, and setDriverList replaces it with a full refresh.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.RuleSetBL;

import interfaces.DriverItemClick;

import java.util.List;

import modelClasses.Driver;
import modelClasses.RuleSet;

import utils.MySingleton;

public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.DriverViewHolder> {

    /**
     * Held by reference, so animateTo changes the caller's list as well.
     */
    private List<Driver> driverList;
    private DriverItemClick listener;

    public DriverAdapter(List<Driver> driverList) {
        this.driverList = driverList;
    }

    private void addItem(int position, Driver element) {
        driverList.add(position, element);
        notifyItemInserted(position);
    }

    /**
     * Inserts each item missing from the current list at its index in the new list. This relies on
     * removals having run first.
     */
    private void applyAndAnimateAdditions(List<Driver> newModel) {
        for (int i = 0, count = newModel.size(); i < count; i++) {
            final Driver model = newModel.get(i);
            if (!driverList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Works from the last target position back, moving each shared item from its current index to
     * its target one.
     */
    private void applyAndAnimateMovedItems(List<Driver> newModel) {
        for (int toPosition = newModel.size() - 1; toPosition >= 0; toPosition--) {
            final Driver model = newModel.get(toPosition);
            final int fromPosition = driverList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Goes backwards so each removal leaves the indices still to be checked unchanged.
     */
    private void applyAndAnimateRemovals(List<Driver> newModel) {
        for (int i = driverList.size() - 1; i >= 0; i--) {
            final Driver model = driverList.get(i);
            if (!newModel.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Driver model = driverList.remove(fromPosition);
        driverList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private Driver removeItem(int position) {
        final Driver model = driverList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Runs the same removal, addition and move order as the document adapter, leaving the list
     * equal in content and order to elements.
     */
    public void animateTo(List<Driver> elements) {
        applyAndAnimateRemovals(elements);
        applyAndAnimateAdditions(elements);
        applyAndAnimateMovedItems(elements);
    }

    @Override
    public int getItemCount() {
        return driverList.size();
    }

    public DriverItemClick getListener() {
        return listener;
    }

    @Override
    @NonNull
    public DriverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_drivers, parent, false);
        return new DriverViewHolder(view);
    }

    /**
     * Replaces the list and rebinds everything without item animations.
     */
    public void setDriverList(List<Driver> driverList) {
        this.driverList = driverList;
        notifyDataSetChanged();
    }

    public void setListener(DriverItemClick listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull DriverViewHolder holder, int position) {
        holder.bind(driverList.get(position), position, holder);
    }

    public class DriverViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        LinearLayout item_container;
        TextView tvName;
        TextView tvSubName;
        TextView tvStatus;
        ImageView ivLogo;
        RelativeLayout rlStatus;
        /**
         * Keeps the logo from the inflated layout, so a recycled row that last showed the add icon
         * can be set back to it.
         */
        private final Drawable defaultLogo;

        public DriverViewHolder(View v) {
            super(v);
            context = v.getContext();
            item_container = (LinearLayout) v.findViewById(R.id.item_container);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvSubName = (TextView) v.findViewById(R.id.tvSubName);
            tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            ivLogo = (ImageView) v.findViewById(R.id.ivLogo);
            rlStatus = (RelativeLayout) v.findViewById(R.id.rlStatus);
            defaultLogo = ivLogo.getDrawable();
        }

        /**
         * A null driver leaves the recycled row with its previous content and listeners.
         */
        public void bind(Driver driver, int index, DriverViewHolder viewHolder) {

            if (driver != null) {

                MySingleton.getInstance().getActiveDriver();
                // The co-driver is matched by id, not by equals.
                Driver codriver = MySingleton.getInstance().getCoDriver();

                // An id of -1 marks the login entry rather than a real driver.
                if (driver.getHosDriverId() != -1) {
                    tvName.setText(driver.getFirstName() + " " + driver.getLastName());
                    ivLogo.setImageDrawable(defaultLogo);

                    // If no rule set is found, the subtitle is left blank.
                    RuleSet ruleSet = RuleSetBL.getRuleSetName(driver.getRuleSet());

                    String sRuleSet = "";

                    if (ruleSet != null) {
                        sRuleSet = ruleSet.getRulesetName();
                    }

                    tvSubName.setText(sRuleSet);

                    // The active check comes before the co-driver check, so an active driver never
                    // gets the co-driver badge.
                    if (driver.getActive() == 1) {
                        tvStatus.setVisibility(View.VISIBLE);

                        String sActive = "";

                        if (driver.getActive() == 1) {
                            sActive = context.getString(R.string.text_active);
                        }

                        tvStatus.setText(sActive);
                        rlStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                    } else if (codriver != null) {
                        if (codriver.getHosDriverId() == driver.getHosDriverId()) {
                            tvStatus.setText(context.getString(R.string.text_co_driver));
                            rlStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.color_off));
                            tvStatus.setVisibility(View.VISIBLE);
                        } else {
                            tvStatus.setVisibility(View.GONE);
                        }
                    } else {
                        tvStatus.setVisibility(View.GONE);
                    }
                } else {
                    // The login entry shows the add icon with no subtitle or badge. Its click
                    // still reaches the listener with that entry.
                    tvName.setText(context.getString(R.string.login));
                    tvSubName.setText("");
                    tvStatus.setVisibility(View.GONE);
                    ivLogo.setImageResource(R.drawable.baseline_add_black);
                }

                item_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps made before setListener are ignored instead of failing.
                        if (listener != null) {
                            listener.OnClickItemDriver(driver);
                        }
                    }
                });

                item_container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.OnLongClickItemDriver(driver);
                        }
                        // Returning true consumes the long press, so a normal click is not also
                        // delivered.
                        return true;
                    }
                });
            }
        }
    }
}
