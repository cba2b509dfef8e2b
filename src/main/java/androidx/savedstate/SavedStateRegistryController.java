/*
 * Keeps one registry object and moves its state in and out of a Bundle under a single fixed key.
 * The constructor creates the registry enabled, with an empty provider map. performRestore must
 * run while the owner's lifecycle is still INITIALIZED: it attaches observers, copies the saved
 * sub-bundle into the registry and marks it restored. performSave later merges that restored
 * bundle with fresh output from every registered provider and writes the result back under the
 * same key.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.Map;

import unnamed.ContentItem;
import unnamed.ContentSource;
import unnamed.DebugLog;
import unnamed.SafeIterableMap;
import unnamed.SafeIterator;
import unnamed.StateProvider;

/**
 * Holds a ContentSource and a registry item created enabled with an empty provider map;
 * performRestore(Bundle) restores the registry and performSave(Bundle) saves it.
 */
public final class SavedStateRegistryController {
    public final ContentItem registry;
    public final ContentSource owner;

    public SavedStateRegistryController(ContentSource owner) {
        this.owner = owner;
        ContentItem contentItem = new ContentItem();
        contentItem.components = new SafeIterableMap();
        contentItem.enabled = true;
        this.registry = contentItem;
    }

    /**
     * Only the INITIALIZED state is accepted; any later state just logs a warning and restores
     * nothing.
     */
    public final void performRestore(Bundle bundle) {
        Lifecycle lifecycle = this.owner.getLifecycle();
        Lifecycle.State lifecycleState = lifecycle.getCurrentState();

        if(lifecycleState == Lifecycle.State.INITIALIZED) {
            // The Recreator observer is added before the already-restored check, so a second call
            // during INITIALIZED still attaches another one before returning.
            lifecycle.addObserver(new Recreator(this.owner));
            if(this.registry.restored) {
                DebugLog.warn("SavedStateRegistry was already restored.");
                return;
            }

            // With a null bundle restoredState stays unset, and performSave() then starts from an
            // empty bundle.
            if(bundle != null) {
                this.registry.restoredState = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            }
            lifecycle.addObserver(new SavedStateRegistry$1(this.registry));
            // Setting restored last makes a later call take the early-return path at the check
            // above.
            this.registry.restored = true;
        } else {
            DebugLog.warn("Restarter must be created only during owner's initialization stage");
        }
    }

    /**
     * Restored entries are copied first and provider output is written after, so a provider whose
     * key is also in the restored bundle overwrites it; for example restored {"a","b"} plus
     * provider "a" saves the provider's "a" and the old "b".
     */
    public final void performSave(Bundle bundle) {
        Bundle savedState = new Bundle();
        Bundle restoredState = this.registry.restoredState;
        if(restoredState != null) {
            savedState.putAll(restoredState);
        }

        SafeIterableMap components = this.registry.components;

        SafeIterator safeIterator = new SafeIterator(components);
        // The iterator is recorded in the map's iterators table before the loop walks the entries.
        components.iterators.put(safeIterator, Boolean.FALSE);
        while(safeIterator.hasNext()) {
            Map.Entry next = (Map.Entry) safeIterator.next();
            savedState.putBundle((String)next.getKey(), ((StateProvider)next.getValue()).saveState());
        }
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState);
    }
}
