package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderParserTest {
    @Test
    public void readsDayAndTimeOrNothing() {
        Calendar reference = Calendar.getInstance();
        reference.set(2025, Calendar.JANUARY, 15, 10, 30, 0);
        ParseResult result = ReminderParser.parse("call mum tomorrow at 7pm", reference);
        Calendar expected = (Calendar) reference.clone();
        expected.set(2025, Calendar.JANUARY, 16, 19, 0, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), result.timeMillis);
        assertEquals("call mum", result.description);
        assertNull(ReminderParser.parse("buy milk", reference));
    }
}
