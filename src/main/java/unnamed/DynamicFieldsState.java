package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The checklist editor of the main screen: the rows live in container, and target (the message
 * field) keeps them as "[ ] text" / "[x] text" lines.
 */
public final class DynamicFieldsState {
    public final LinearLayout container;
    public final EditText target;

    public DynamicFieldsState(LinearLayout container, EditText target) {
        this.container = container;
        this.target = target;
    }
}
