/*
 * A plain holder tying a view and a label to its path, color and transform state objects.
 */
package unnamed;

import android.view.View;

public final class ViewState {
    public PathState pathState;
    public View view;
    public String label;
    public ColorState colorState;
    public TransformState transformState;
}
