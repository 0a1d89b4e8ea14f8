/*
 * Checks that TimeFormatter shows a float hour count as zero-padded hours:minutes, and that
 * negative values keep their sign.
 */
package utilsGraph;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void hoursAreShownAsHoursAndMinutes() {
        TimeFormatter formatter = new TimeFormatter();
        // The fraction 0.5 of an hour becomes 30 minutes.
        assertEquals("02:30", formatter.getFormattedValue(2.5f));
        assertEquals("00:00", formatter.getFormattedValue(0f));
        assertEquals("14:00", formatter.getFormattedValue(14f));
        assertEquals("-05:00", formatter.getFormattedValue(-5f));
    }
}
