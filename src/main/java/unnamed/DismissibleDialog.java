/*
 * Contract for a showing popup that can be hidden or dismissed and exposes its drop-down list.
 */
package unnamed;

public interface DismissibleDialog
{
    boolean isShowing();

    void hide();

    void dismiss();

    DropDownListView getPopup();
}
