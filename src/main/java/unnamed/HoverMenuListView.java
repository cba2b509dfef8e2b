/*
 * A drop-down menu list that reports hover changes between menu items to a MenuItemHoverCallback
 * and lets arrow keys open or close submenus. Hover handling maps the pointer to a list position,
 * removes header rows, looks up the item in the MenuAdapter, and fires exit for the old item
 * before enter for the new one. Both handlers expect the adapter to be a MenuAdapter, optionally
 * wrapped in a HeaderViewListAdapter. The expand and collapse keys are fixed at construction from
 * the layout direction.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

public final class HoverMenuListView extends DropDownListView {
    public MenuItemHoverCallback hoverListener;
    public MenuItemEntry hoveredItem;
    /**
     * DPAD key codes fit in a byte; onKeyDown compares them with the int keyCode through widening.
     */
    public final byte expandKeyCode;
    public final byte collapseKeyCode;

    public HoverMenuListView(Context context, boolean pressedExpandedStatesEnabled) {
        super(context, pressedExpandedStatesEnabled);

        // In a right-to-left layout the two arrows swap, so the key pointing toward a submenu
        // opens it.
        if (View.LAYOUT_DIRECTION_RTL == context.getResources().getConfiguration().getLayoutDirection()) {
            expandKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            collapseKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            expandKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            collapseKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        }
    }

    @Override
    public final boolean onHoverEvent(MotionEvent event) {
        // With no listener, hover tracking is skipped and hoveredItem is left unchanged.
        if (hoverListener != null) {
            int motionPosition;
            ListAdapter adapter = getAdapter();
            int headerViewsCount;
            MenuAdapter dataAdapter;
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                headerViewsCount = headerAdapter.getHeadersCount();
                dataAdapter = (MenuAdapter) headerAdapter.getWrappedAdapter();
            } else {
                headerViewsCount = 0;
                dataAdapter = (MenuAdapter) adapter;
            }

            MenuItemEntry wrapper = null;
            // A HOVER_EXIT or a point outside any row leaves wrapper null, so leaving the list
            // fires an exit for the last hovered item.
            if (event.getAction() != MotionEvent.ACTION_HOVER_EXIT && (motionPosition = pointToPosition((int) event.getX(), (int) event.getY())) != INVALID_POSITION) {
                // With one header, list position 3 is adapter item 2; header and footer rows fall
                // outside 0 to count-1 and count as no item.
                int dataPosition = motionPosition - headerViewsCount;
                if (dataPosition >= 0 && dataPosition < dataAdapter.getCount()) {

                    wrapper = dataAdapter.getItem(dataPosition);
                }
            }

            MenuItemEntry oldWrapper = hoveredItem;
            // Compared by identity, so moving within the same item fires nothing.
            if (oldWrapper != wrapper) {
                MenuBuilder menu = dataAdapter.menuBuilder;
                if (oldWrapper != null) {
                    hoverListener.onItemHoverExit(menu, oldWrapper);
                }

                hoveredItem = wrapper;
                if (wrapper != null) {
                    hoverListener.onItemHoverEnter(menu, wrapper);
                }
            }
        }

        // Always passes the event on, so the callback never consumes hover events.
        return super.onHoverEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        ListMenuItemView selectedItem = (ListMenuItemView) getSelectedView();
        // The expand key is consumed even when the selected item is disabled or has no submenu.
        if (selectedItem != null && keyCode == expandKeyCode) {
            if (selectedItem.isEnabled() && selectedItem.getItemData().hasSubMenu()) {
                // Treats the key as a click on the selected row.
                performItemClick(selectedItem, getSelectedItemPosition(), getSelectedItemId());
            }
            return true;
        } else if (selectedItem != null && keyCode == collapseKeyCode) {
            // Clears the selection before closing the menu.
            setSelection(INVALID_POSITION);

            ListAdapter adapter = getAdapter();
            MenuAdapter dataAdapter = adapter instanceof HeaderViewListAdapter
                    ? (MenuAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                    : (MenuAdapter) adapter;
            dataAdapter.menuBuilder.close(false);
            return true;
        }
        // Other keys, or any key when nothing is selected, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public void setHoverListener(MenuItemHoverCallback hoverListener) {
        this.hoverListener = hoverListener;
    }
}
