/*
 * Checks ReminderParser against a fixed reference of Wednesday 15 January 2025, 10:30 local time,
 * and ReminderUtils' checklist-line parsing. Each expected time is built by at(), which changes
 * only the day, hour and minute of that reference.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderParserTest {
    /** Wednesday 15 January 2025, 10:30. */
    private static Calendar reference() {
        Calendar reference = Calendar.getInstance();
        // Calendar months count from zero; the constant avoids an off-by-one, and seconds are set
        // here while milliseconds are cleared on the next line.
        reference.set(2025, Calendar.JANUARY, 15, 10, 30, 0);
        reference.set(Calendar.MILLISECOND, 0);
        return reference;
    }

    private static long at(int day, int hour, int minute) {
        Calendar time = reference();
        time.set(Calendar.DAY_OF_MONTH, day);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTimeInMillis();
    }

    @Test
    public void readsDayAndTimeOrNothing() {
        ParseResult result = ReminderParser.parse("call mum tomorrow at 7pm", reference());
        // "tomorrow at 7pm" from the 15th gives the 16th at 19:00, with the time words removed
        // from the description.
        assertEquals(at(16, 19, 0), result.timeMillis);
        assertEquals("call mum", result.description);
        assertNull(ReminderParser.parse("buy milk", reference()));

        // A full stop after the time, a spoken compound hour, and midnight of tonight.
        ParseResult stop = ReminderParser.parse("call mum at 7.", reference());
        // 7 a.m. today has passed by 10:30, so a bare 7 goes to 07:00 on the 16th.
        assertEquals(at(16, 7, 0), stop.timeMillis);
        assertEquals("call mum", stop.description);
        assertEquals(at(15, 21, 0), ReminderParser.parse("meet at twenty one", reference()).timeMillis);
        // "twelve tonight" means midnight at the start of the 16th, not noon on the 15th.
        assertEquals(at(16, 0, 0), ReminderParser.parse("lock up at twelve tonight", reference()).timeMillis);
    }

    @Test
    public void offsetsAmbiguousHoursAndRecurrence() {
        ParseResult offset = ReminderParser.parse("in 2 hours and 30 minutes stretch", reference());
        // 10:30 plus 2 h 30 min is 13:00 the same day.
        assertEquals(at(15, 13, 0), offset.timeMillis);
        assertEquals("stretch", offset.description);

        // An hour without a.m. or p.m. keeps the other half of the day as the alternative.
        ParseResult ambiguous = ReminderParser.parse("remind me to call mum at 7", reference());
        assertEquals(at(16, 7, 0), ambiguous.timeMillis);
        assertEquals(at(15, 19, 0), ambiguous.alternateTimeMillis);
        assertEquals("call mum", ambiguous.description);

        ParseResult days = ReminderParser.parse("every monday and friday at 9 standup", reference());
        assertEquals(7, days.recurrenceKind);
        assertEquals(ReminderUtils.dayBit(Calendar.MONDAY) | ReminderUtils.dayBit(Calendar.FRIDAY), days.weekdayMask);
        // The first Monday or Friday after Wednesday the 15th is Friday the 17th.
        assertEquals(at(17, 9, 0), days.timeMillis);

        ParseResult interval = ReminderParser.parse("bin day every other week", reference());
        assertEquals(10, interval.recurrenceKind);
        assertEquals(2, interval.intervalValue);
        assertEquals(3, interval.intervalUnit);

        // A numeric date and a time already past are refused.
        assertNull(ReminderParser.parse("dentist 12/5 at 3pm", reference()));
        // 9 a.m. on the 15th is before the 10:30 reference, so the parse gives null.
        assertNull(ReminderParser.parse("lunch today at 9am", reference()));
    }

    @Test
    public void checklistLineRules() {
        ChecklistItem item = ReminderUtils.parseChecklistLine("- [x] 2. eggs");
        assertTrue(item.checked);
        assertEquals("eggs", item.text);
        assertEquals("2.", item.number);
        assertFalse(ReminderUtils.parseChecklistLine("☐ milk").checked);
        // A dash joined to a number is not taken as a bullet and stays in the text.
        assertEquals("-5 degrees", ReminderUtils.parseChecklistLine("-5 degrees").text);
    }
}
