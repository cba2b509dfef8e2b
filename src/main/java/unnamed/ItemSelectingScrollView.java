/*
 * Abstract horizontal scroll view that also receives adapter item-selection callbacks, built by
 * passing a null context to the superclass.
 */
package unnamed;

import android.widget.AdapterView;
import android.widget.HorizontalScrollView;

public abstract class ItemSelectingScrollView extends HorizontalScrollView implements AdapterView.OnItemSelectedListener
{
    protected ItemSelectingScrollView()
    {
        super(null);
    }
}
