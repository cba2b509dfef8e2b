package unnamed;

import android.widget.CompoundButton;

import galrotix.quickreminder.GettingStartedActivity;

// Switch handler of the setup screen: 0 dark theme, 1 lock-screen alerts.
public final class SetupCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    public final byte action;
    public final GettingStartedActivity activity;

    public SetupCheckedListener(GettingStartedActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (action == 0) {
            // The screen is rebuilt in the chosen theme; onCreate reads the choice from the bundle.
            activity.recreate();
        } else {
            activity.updateStatus();
        }
    }
}
