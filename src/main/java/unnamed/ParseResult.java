package unnamed;

/**
 * What ReminderParser read from a reminder's text: the chosen time, the other half-day reading of
 * an hour given without a.m./p.m., the remaining text and the recurrence (the "<id>recurrence*"
 * codes of ReminderUtils.scheduleReminder).
 */
public final class ParseResult {
    public long timeMillis;
    public long alternateTimeMillis;
    public String description;
    public int recurrenceKind;
    public int weekdayMask;
    public int intervalValue;
    public int intervalUnit;
    public boolean timeIsDefault;
}
