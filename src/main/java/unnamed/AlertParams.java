/*
 * A mutable set of alert dialog settings: title, message, icon, custom view, button texts, list
 * adapter and listeners, along with the themed context and an inflater taken from that context.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertParams {
    public CharSequence title;
    public View customView;
    public String message;
    public Drawable icon;
    public DialogMenuListener onKeyListener;
    public DialogInterface.OnClickListener itemClickListener;
    public ItemSelectionListener onPrepareListener;
    public final LayoutInflater inflater;
    public boolean cancelable;
    public final ContextThemeWrapper context;
    public CharSequence positiveButtonText;
    public CharSequence negativeButtonText;
    public ListAdapter adapter;
    public int checkedItem;

    public AlertParams(final ContextThemeWrapper context) {
        // Adapter positions start at 0, so -1 means no item starts out checked.
        this.checkedItem = -1;
        this.context = context;
        // The cast relies on LAYOUT_INFLATER_SERVICE returning a LayoutInflater.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
