package utilsGraph;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.Locale;

/**
 * Shows an amount of hours as hours and minutes, e.g. 2.5 as "02:30".
 */
public class TimeFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float hours) {
        long minutes = Math.round(Math.abs(hours) * 60.0);
        String text = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
        return hours < 0 && minutes > 0 ? "-" + text : text;
    }
}
