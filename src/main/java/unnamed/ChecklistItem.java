package unnamed;

/** One checklist line: its text, whether it is ticked, and an optional number mark such as "2.". */
public class ChecklistItem {
    public String text;
    public boolean checked;
    public String number;

    public ChecklistItem(String text, boolean checked) {
        this(text, checked, "");
    }

    public ChecklistItem(String text, boolean checked, String number) {
        this.text = text;
        this.checked = checked;
        this.number = number == null ? "" : number;
    }

    /** The mark column: the number when there is one, else a ticked or empty box. */
    public String getMark() {
        return number.length() > 0 ? number : (checked ? "☑" : "☐");
    }

    /** The text of a ticked item; the caller strikes it through. */
    public String getDisplayText() {
        return text;
    }

    /** The stored line, read back unchanged by ReminderUtils.parseChecklistLine. */
    public String toText() {
        return (checked ? "[x] " : "[ ] ") + (number.length() > 0 ? number + " " : "") + text;
    }
}
