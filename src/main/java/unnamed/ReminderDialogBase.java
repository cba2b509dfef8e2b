/*
 * Declares an abstract DialogFactory subtype that adds no members or behavior of its own.
 */
package unnamed;

public abstract class ReminderDialogBase extends DialogFactory {
}
