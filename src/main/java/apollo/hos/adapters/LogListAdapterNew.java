package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IDelegateLogListOnclick;

import java.util.List;

import modelClasses.Driver;
import modelClasses.event.Event;

/**
 * The log events list of the logbook tab as a RecyclerView adapter. Each row is the list_item_log
 * row bound by LogListAdapter, so both lists show an event, its actions and their observer calls
 * the same way.
 */
public class LogListAdapterNew extends RecyclerView.Adapter<LogListAdapterNew.LogViewHolder> {

    private final LogListAdapter rows;

    public LogListAdapterNew(Context context, List<Event> duties, Driver driver) {
        this.rows = new LogListAdapter(context, duties, driver);
    }

    public void setObserver(IDelegateLogListOnclick observer) {
        rows.setObserver(observer);
    }

    /**
     * Replaces the events and redraws the list.
     */
    public void setDataNotify(List<Event> duties) {
        rows.setDuties(duties);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.getCount();
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        rows.getView(position, holder.itemView, (ViewGroup) holder.itemView.getParent());
    }

    static class LogViewHolder extends RecyclerView.ViewHolder {
        LogViewHolder(View itemView) {
            super(itemView);
        }
    }
}
