/*
 * Back stack predicate that pops the given fragment manager's stack to id with flag 1.
 */
package unnamed;

import java.util.ArrayList;

public final class PopBackStackCondition implements BackStackPredicate {
    public final FragmentManagerImpl fragmentManager;
    public final int id;

    public PopBackStackCondition(FragmentManagerImpl fragmentManager, int id) {
        this.fragmentManager = fragmentManager;
        this.id = id;
    }

    @Override
    public final boolean shouldPop(ArrayList records, ArrayList isRecordPop) {
        // For a negative id, a primary navigation fragment whose child manager pops something
        // consumes the request, so this returns false and the parent stack stays unchanged.
        FragmentState primaryNav = this.fragmentManager.primaryNav;
        // Let the primary navigation fragment's child manager pop first
        return (primaryNav == null || this.id >= 0 || !primaryNav.getChildManager().popImmediate())
                ? this.fragmentManager.popBackStackState(records, isRecordPop, this.id, 1)
                : false;
    }
}
