/*
 * Accessibility delegate for a RecyclerView that adds list-level scroll actions and collection
 * info on top of the base delegate. Each method lets the base behaviour act first. It then
 * consults the layout manager, but only while the held list has no pending adapter updates and a
 * layout manager is attached. Node info offers backward and forward scrolling from the list's
 * canScroll checks and reports the row and column counts from the layout manager.
 * performAccessibilityAction turns those same two actions into a scroll of one padded page.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewAccessibilityDelegate
extends ViewAccessibilityDelegate
{
    /**
     * The list this delegate serves; its pending-update state and layout manager gate every
     * list-level addition below.
     */
    public final RecyclerView recyclerView;
    public final ItemAccessibilityDelegate itemDelegate;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The field is still unassigned while the constructor runs, so this read comes back null
        // and a new item delegate is built around this instance.
        ItemAccessibilityDelegate itemDelegate = existingItemDelegate();
        if (itemDelegate != null) {
            this.itemDelegate = itemDelegate;
            return;
        }
        this.itemDelegate = new ItemAccessibilityDelegate(this);
    }

    // Reads the field through a method, since it is not yet assigned while the constructor runs.
    private ItemAccessibilityDelegate existingItemDelegate() {
        return this.itemDelegate;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        // Base event handling runs first; the layout manager then adds its list-specific data to
        // the same event.
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        // Events reach the layout manager only when no adapter updates are pending and a layout
        // manager is attached.
        if (view instanceof RecyclerView && !this.recyclerView.hasPendingAdapterUpdates()) {
            RecyclerView recyclerView = (RecyclerView)view;
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onInitializeAccessibilityEvent(accessibilityEvent);
            }
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper nodeInfoWrapper) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoWrapper.info;
        // Default node data comes from the platform delegate before any scroll actions or
        // collection info are added, so the additions sit on top of it.
        this.platformDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        RecyclerView recyclerView = this.recyclerView;
        if (!recyclerView.hasPendingAdapterUpdates() && recyclerView.getLayoutManager() != null) {
            ScrollLayoutManager scrollLayoutManager = recyclerView.getLayoutManager();
            RecyclerView ownerView = scrollLayoutManager.recyclerView;
            // The recycler and state are taken from the layout manager's owning view and passed to
            // the row and column count queries below.
            ItemRecycler recycler = ownerView.c;
            RecyclerState recyclerState = ownerView.d0;
            if (ownerView.canScrollVertically(-1) || scrollLayoutManager.recyclerView.canScrollHorizontally(-1)) {
                // Scrolling backward is offered when the list can move up or left.
                nodeInfoWrapper.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                accessibilityNodeInfo.setScrollable(true);
            }
            if (scrollLayoutManager.recyclerView.canScrollVertically(1) || scrollLayoutManager.recyclerView.canScrollHorizontally(1)) {
                // Scrolling forward is offered when the list can move down or right.
                nodeInfoWrapper.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                accessibilityNodeInfo.setScrollable(true);
            }
            // Example: a layout manager reporting 10 rows and 1 column produces a 10-by-1
            // collection.
            int rowCount = scrollLayoutManager.getRowCountForAccessibility(recycler, recyclerState);
            int columnCount = scrollLayoutManager.getColumnCountForAccessibility(recycler, recyclerState);
            // The collection is reported as not hierarchical, with no selection mode.
            AccessibilityNodeInfo.CollectionInfo collectionInfo = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_NONE);
            accessibilityNodeInfo.setCollectionInfo(collectionInfo);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // Any action the base class handles wins; the scroll logic runs only when the base returns
        // false.
        if (super.performAccessibilityAction(view, action, bundle)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        if (!recyclerView.hasPendingAdapterUpdates() && recyclerView.getLayoutManager() != null) {
            ScrollLayoutManager scrollLayoutManager = recyclerView.getLayoutManager();
            RecyclerView ownerView = scrollLayoutManager.recyclerView;
            ItemRecycler recycler = ownerView.c;
            // Scroll distances in pixels; both stay zero for any action other than scroll forward
            // or scroll backward.
            int vertical;
            int horizontal;
            if (action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                if (action != AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    vertical = 0;
                    horizontal = 0;
                } else {
                    // Scroll backward by one page.
                    if (ownerView.canScrollVertically(-1)) {
                        // One page is the height minus top and bottom padding, negated to move up.
                        // Example: a height of 1000 with paddings of 40 and 60 scrolls by -900.
                        vertical = -(scrollLayoutManager.height - scrollLayoutManager.paddingTop() - scrollLayoutManager.paddingBottom());
                    } else {
                        vertical = 0;
                    }
                    if (scrollLayoutManager.recyclerView.canScrollHorizontally(-1)) {
                        // The width minus left and right padding, negated to move left; it stays
                        // zero when the list cannot move left.
                        horizontal = -(scrollLayoutManager.width - scrollLayoutManager.paddingLeft() - scrollLayoutManager.paddingRight());
                    } else {
                        horizontal = 0;
                    }
                }
            } else {
                // Scroll forward by one page.
                if (ownerView.canScrollVertically(1)) {
                    vertical = scrollLayoutManager.height - scrollLayoutManager.paddingTop() - scrollLayoutManager.paddingBottom();
                } else {
                    vertical = 0;
                }
                if (scrollLayoutManager.recyclerView.canScrollHorizontally(1)) {
                    horizontal = scrollLayoutManager.width - scrollLayoutManager.paddingLeft() - scrollLayoutManager.paddingRight();
                } else {
                    horizontal = 0;
                }
            }
            // When neither axis can move, nothing is scrolled and false is returned, so the action
            // counts as unhandled.
            if (vertical != 0 || horizontal != 0) {
                scrollLayoutManager.recyclerView.Z(horizontal, vertical, true);
                return true;
            }
        }
        return false;
    }
}
