package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import galrotix.quickreminder.R;

public abstract class YearPickerAdapter {
    public final SelectionHolder selection;
    public boolean dirty;

    /**
     * Every position reports the same id, -1, so items have no stable ids.
     */
    public long getItemId(int i) {
        return -1L;
    }

    public abstract void onBindViewHolder(PickerViewHolder holder, int pos);

    public abstract int getItemCount();

    public PickerViewHolder onCreateViewHolder(final ViewGroup parent) {
        // Inflated with attachToRoot false; the list attaches the row itself.
        return new YearViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.mtrl_calendar_year, parent, false));
    }

    {
        this.selection = new SelectionHolder();
        this.dirty = false;
    }
}
