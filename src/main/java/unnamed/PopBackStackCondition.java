package unnamed;

import java.util.ArrayList;

public final class PopBackStackCondition implements BackStackPredicate {
    public final FragmentManagerImpl fragmentManager;
    public final int popFlags;

    public PopBackStackCondition(FragmentManagerImpl fragmentManagerImpl, int i) {
        this.fragmentManager = fragmentManagerImpl;
        this.popFlags = i;
    }

    @Override
    public final boolean shouldPop(ArrayList arrayList, ArrayList arrayList2) {
        FragmentManagerImpl fragmentManagerImpl = this.fragmentManager;
        FragmentState fragmentState = fragmentManagerImpl.primaryNav;
        int i = this.popFlags;
        // Let the primary navigation fragment's child manager pop first
        return (fragmentState == null || i >= 0 || !fragmentState.getChildManager().popImmediate())
                ? fragmentManagerImpl.popBackStackState(arrayList, arrayList2, i, 1)
                : false;
    }
}
