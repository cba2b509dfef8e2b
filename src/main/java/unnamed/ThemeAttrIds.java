/*
 * Static int arrays of attribute ids, the first beginning with Android's layout_gravity attribute.
 */
package unnamed;

public abstract class ThemeAttrIds
{
    public static final int[] coordinatorLayoutLayoutAttrs = {
        android.R.attr.layout_gravity,
        2130969143,
        2130969144,
        2130969145,
        2130969194,
        2130969204,
        2130969205,
    };

    public static final int[] coordinatorLayoutAttrs = {
        2130969132,
        2130969506,
    };
}
