/*
 * Shows a popup as a drop-down below an anchor when run, centred on the anchor and clamped inside
 * the parent view with an 8dp margin on each side. It returns early if the activity is finishing
 * or destroyed, or if the activity's current popup is no longer this one.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import galrotix.quickreminder.QuickReminder;

public final class PopupShowRunnable implements Runnable {
    public final QuickReminder activity;
    public final PopupWindow popup;
    public final View anchor;
    public final View parentView;
    public final int xOffset;

    public PopupShowRunnable(QuickReminder activity, PopupWindow popup, View anchor, View parentView, int xOffset) {
        this.activity = activity;
        this.popup = popup;
        this.anchor = anchor;
        this.parentView = parentView;
        this.xOffset = xOffset;
    }

    @Override
    public final void run() {
        // A stale runnable must not show a popup that the activity has since replaced.
        if (activity.isFinishing() || activity.isDestroyed() || activity.popupWindow != popup) return;
        int[] anchorLocation = new int[2];
        int[] parentLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        parentView.getLocationOnScreen(parentLocation);
        // Center the popup on the anchor, clamped inside the parent with an 8dp margin
        int minLeft = parentLocation[0] + activity.dpToPx(8.0F);
        int maxRight = parentLocation[0] + Math.max(0, parentView.getWidth() - xOffset - activity.dpToPx(8.0F));
        int desiredLeft = anchorLocation[0] + ((anchor.getWidth() - xOffset) / 2);
        int clampedLeft = Math.max(minLeft, Math.min(desiredLeft, maxRight));
        // showAsDropDown takes an offset relative to the anchor; e.g. anchor at 100, width 40,
        // xOffset 200 gives desired 20, and with a clamped left of 24 the offset is -76.
        int xoff = clampedLeft - anchorLocation[0];
        popup.showAsDropDown(anchor, xoff, activity.dpToPx(4.0F));
    }
}
