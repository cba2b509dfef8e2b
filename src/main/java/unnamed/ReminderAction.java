package unnamed;

import android.content.Intent;

/**
 * The interface itself sets no order between getIntent and dispatch.
 */
public interface ReminderAction {
    /**
     * Returns the intent associated with this action.
     */
    Intent getIntent();

    /**
     * Performs the action.
     */
    void dispatch();
}
