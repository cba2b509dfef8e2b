package androidx.savedstate;

import android.os.Bundle;

import java.util.Map;

import unnamed.ContentItem;
import unnamed.ContentSource;
import unnamed.DebugLog;
import unnamed.LifecycleState;
import unnamed.SafeIterator;
import unnamed.StateProvider;
import unnamed.ns;

/**
 * Holds a ContentSource and a registry item created enabled with an empty provider map;
 * performRestore(Bundle) restores the registry and performSave(Bundle) saves it.
 */
public final class a {
    public final ContentItem registry;
    public final ContentSource owner;

    public a(ContentSource owner) {
        this.owner = owner;
        ContentItem contentItem = new ContentItem();
        contentItem.components = new ns();
        contentItem.enabled = true;
        this.registry = contentItem;
    }

    /**
     * Restore is accepted only while the owner's lifecycle is still INITIALIZED; any later call
     * only logs a warning.
     */
    public final void performRestore(Bundle bundle) {
        androidx.lifecycle.a lifecycle = this.owner.getLifecycle();
        LifecycleState lifecycleState = lifecycle.b;

        if(lifecycleState == LifecycleState.INITIALIZED) {
            lifecycle.a(new Recreator(this.owner));
            // A second restore is refused so that state restored once is never replaced.
            if(this.registry.restored) {
                DebugLog.warn("SavedStateRegistry was already restored.");
                return;
            }

            // With a null bundle restoredState stays unset, and performSave() then starts from an
            // empty bundle.
            if(bundle != null) {
                this.registry.restoredState = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            }
            lifecycle.a(new SavedStateRegistry$1(this.registry));
            this.registry.restored = true;
        } else {
            DebugLog.warn("Restarter must be created only during owner's initialization stage");
        }
    }

    /**
     * Entries restored earlier are copied first, so keys with no provider this time survive; a
     * provider with the same key overwrites them.
     */
    public final void performSave(Bundle bundle) {
        Bundle savedState = new Bundle();
        Bundle restoredState = this.registry.restoredState;
        if(restoredState != null) {
            savedState.putAll(restoredState);
        }

        ns components = this.registry.components;

        SafeIterator safeIterator = new SafeIterator(components);
        components.iterators.put(safeIterator, Boolean.FALSE);
        while(safeIterator.hasNext()) {
            Map.Entry next = (Map.Entry) safeIterator.next();
            savedState.putBundle((String)next.getKey(), ((StateProvider)next.getValue()).saveState());
        }
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState);
    }
}
