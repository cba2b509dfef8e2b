package unnamed;

import androidx.activity.OnBackPressedCallback;

/** A back callback that swallows Back: the lock-screen alert closes only by its buttons. */
public final class BackPressCallback extends OnBackPressedCallback {
    public BackPressCallback(boolean enabled) {
        super(enabled);
    }

    @Override
    public final void handleOnBackPressed() {
    }
}
