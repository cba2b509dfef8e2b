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
 * Holds a ContentSource and a registry item created enabled with an empty provider map; a(Bundle)
 * restores the registry and b(Bundle) saves it.
 */
public final class a {
    public final ContentItem b;
    public final ContentSource a;

    public a(ContentSource contentSource) {
        this.a = contentSource;
        ContentItem contentItem = new ContentItem();
        contentItem.components = new ns();
        contentItem.enabled = true;
        this.b = contentItem;
    }

    /**
     * Restore is accepted only while the owner's lifecycle is still INITIALIZED; any later call
     * only logs a warning.
     */
    public final void a(Bundle bundle) {
        ContentSource contentSource = this.a;
        androidx.lifecycle.a lifecycle = contentSource.getLifecycle();
        LifecycleState lifecycleState = lifecycle.b;

        if(lifecycleState == LifecycleState.INITIALIZED) {
            lifecycle.a(new Recreator(contentSource));
            ContentItem bundlableSavedStateRegistry = this.b;
            // A second restore is refused so that state restored once is never replaced.
            if(bundlableSavedStateRegistry.restored) {
                DebugLog.warn("SavedStateRegistry was already restored.");
                return;
            }

            // With a null bundle restoredState stays unset, and b() then starts from an empty
            // bundle.
            if(bundle != null) {
                bundlableSavedStateRegistry.restoredState = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            }
            lifecycle.a(new SavedStateRegistry$1(bundlableSavedStateRegistry));
            bundlableSavedStateRegistry.restored = true;
        } else {
            DebugLog.warn("Restarter must be created only during owner's initialization stage");
        }
    }

    /**
     * Entries restored earlier are copied first, so keys with no provider this time survive; a
     * provider with the same key overwrites them.
     */
    public final void b(Bundle bundle) {
        Bundle bundle2 = new Bundle();
        ContentItem bundlableSavedStateRegistry = this.b;
        Bundle bundle3 = bundlableSavedStateRegistry.restoredState;
        if(bundle3 != null) {
            bundle2.putAll(bundle3);
        }

        ns savableProviders = bundlableSavedStateRegistry.components;

        ns components = savableProviders;
        components.getClass();

        SafeIterator safeIterator = new SafeIterator(components);
        components.iterators.put(safeIterator, Boolean.FALSE);
        while(safeIterator.hasNext()) {
            Map.Entry next = (Map.Entry) safeIterator.next();
            bundle2.putBundle((String)next.getKey(), ((StateProvider)next.getValue()).saveState());
        }
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle2);
    }
}
