/*
 * Base adapter for a year list. Subclasses supply the item count and the binding, and the base
 * inflates mtrl_calendar_year as a TextView wrapped in a YearViewHolder. Each instance starts with
 * a new SelectionHolder and hasStableIds set to false.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import galrotix.quickreminder.R;

public abstract class YearPickerAdapter {
    public final SelectionHolder observable;
    public boolean hasStableIds;

    /**
     * Every position reports the same id, RecyclerView.NO_ID, so items have no stable ids.
     */
    public long getItemId(int position) {
        return RecyclerView.NO_ID;
    }

    public abstract void onBindViewHolder(PickerViewHolder holder, int position);

    public abstract int getItemCount();

    public PickerViewHolder onCreateViewHolder(final ViewGroup parent) {
        // The cast requires the layout's root to be a TextView; with attachToRoot false, the view
        // is not added to parent here.
        return new YearViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.mtrl_calendar_year, parent, false));
    }

    {
        this.observable = new SelectionHolder();
        this.hasStableIds = false;
    }
}
