package unnamed;

/** A clock time read by ReminderParser; resolved is false while a.m. or p.m. is still open. */
public final class ParsedTime {
    public int hour;
    public int minute;
    public boolean resolved;

    public ParsedTime(int hour, int minute, boolean resolved) {
        this.hour = hour;
        this.minute = minute;
        this.resolved = resolved;
    }
}
