/*
 * Shows a menu inside a dialog and links the dialog's events back to that menu. A click performs
 * the item at the clicked list position. Dismissing the dialog closes the menu through the
 * presenter. MENU and BACK are tracked from key down to key up, so only a full press closes the
 * menu and the dialog; other keys go to the menu's shortcuts. onClick, onDismiss and onKey read
 * presenter, menu and dialog without null checks, so all three must be set before the dialog can
 * receive events.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public final class DialogMenuListener implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, MenuPresenterCallback {
    public MenuData presenter;
    public MenuBuilder menu;
    public AlertDialogCompat dialog;

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // The dialog goes away when every menu is closing or when the closing menu is this one; a
        // different submenu closing leaves it open.
        if(allMenusAreClosing || menu == this.menu) {
            AlertDialogCompat dialog = this.dialog;
            if(dialog != null)
                dialog.dismiss();
        }
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder subMenu) {
        // Returning false leaves sub-menu opening to other callbacks.
        return false;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MenuBuilder menu = this.menu;
        MenuListAdapter adapter = presenter.listAdapter;
        // The adapter is built on first use and cached on the presenter, so later clicks reuse it;
        // `which` is the list position it maps to a menu item.
        if(adapter == null) {
            adapter = new MenuListAdapter(presenter);
            presenter.listAdapter = adapter;
        }
        menu.performItemAction(adapter.getItem(which), null, 0);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        presenter.closeMenu(menu, true);
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        MenuBuilder menu = this.menu;
        if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down, with repeat count 0, starts tracking; auto-repeats of a
            // held key fall through to performShortcut.
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                Window win = this.dialog.getWindow();
                if(win != null) {
                    View decor = win.getDecorView();
                    if(decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if(ds != null) {
                            ds.startTracking(event, this);
                            return true;
                        }
                    }
                }
            }
            else
            if(event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                // A key-up counts only if it was not canceled and the dispatcher state tracked its
                // matching key-down, so an up whose down went elsewhere is ignored.
                Window win = this.dialog.getWindow();
                if(win != null) {
                    View decor = win.getDecorView();
                    if(decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if(ds != null && ds.isTracking(event)) {
                            // The menu is closed before the dialog is dismissed; the dismissal
                            // then also reaches onDismiss, which closes the menu through the
                            // presenter.
                            menu.close(true);
                            dialog.dismiss();
                            return true;
                        }
                    }
                }
            }
        }
        // Any other key also ends here, as does a tracked key when the window, decor view or
        // dispatcher state is missing.
        return menu.performShortcut(keyCode, event, 0);
    }
}
