/*
 * Reads a TextView's getHorizontallyScrolling value through TextViewReflection.invokeWithDefault,
 * passing false as the default and unboxing the Boolean.
 */
package unnamed;

import android.widget.TextView;

public abstract class HorizontalScrollHelper {
    public boolean isHorizontallyScrolling(TextView textView) {
        return ((Boolean) TextViewReflection.invokeWithDefault(textView, Boolean.valueOf(false), "getHorizontallyScrolling")).booleanValue();
    }
}
