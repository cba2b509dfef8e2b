package unnamed;

/**
 * One reminder as shown on the home-screen widget (built by DialogHelper.loadReminders).
 */
public final class ReminderEntry {
    public String id;
    public String title;
    /** Display text: the checklist as "mark text" lines, otherwise the raw message. */
    public String message;
    /** Raw stored "<id>message", handed to ViewReminder and parsed for checklist rows. */
    public String messageContent;
    public int color;
    public String priority;
    public String imagePath;
    public boolean checklist;
    public CharSequence status;
    public boolean alarmOn;
    public boolean saved;
}
