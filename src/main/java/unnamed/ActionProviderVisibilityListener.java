/*
 * Relays visibility changes of an action provider to the menu that owns it. When the provider
 * reports a change and menuItem has been set, the owning menu is flagged for update and refreshed.
 */
package unnamed;

import android.view.ActionProvider;

public final class ActionProviderVisibilityListener implements ActionProvider.VisibilityListener {
	public final ActionProvider provider;
	public MenuItemHolder menuItem;

	public ActionProviderVisibilityListener(ActionProviderHost host, ActionProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void onActionProviderVisibilityChanged(boolean visible) {
		MenuItemHolder item = this.menuItem;
		if (item != null) {
			MenuBuilder menu = ((ActionProviderState) item.state).menu;
			menu.needsUpdate = true;
			menu.refreshMenu(true);

		}
	}
}
