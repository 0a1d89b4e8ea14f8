/*
 * Edits four stored string settings: a storage amount and unit, and a check interval and unit. The
 * current values fill two text fields and two spinners, and Save writes them back with the text
 * trimmed. Spinner positions map by index to fixed code lists. The time labels can therefore be
 * localized while the saved units stay "MB"/"GB" and "h"/"mm"/"ss".
 */
package apollo.hos;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;

import utils.MyActivity;
import utils.Utils;

/**
 * Storage settings of testing builds: the free space below which the storage check fails (a
 * number of MB or GB) and how often it runs (a number of hours, minutes or seconds). StorageSetting
 * reads what is saved here.
 */
public class StorageSettingActivity extends MyActivity {

    private static final List<String> STORAGE_UNITS = Arrays.asList("MB", "GB");
    /**
     * The order must match the spinner labels (hours, minutes, seconds), since Save maps the
     * selected position to this list.
     */
    private static final List<String> TIME_UNITS = Arrays.asList("h", "mm", "ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_settings);
        setTitle(getString(R.string.a_storage_setting));

        EditText etStorageValue = findViewById(R.id.etStorageValue);
        Spinner spStorageUnit = findViewById(R.id.spStorageUnit);
        EditText etCheckTimer = findViewById(R.id.etCheckTimer);
        Spinner spTimeUnit = findViewById(R.id.spTimeUnit);
        Button btnSave = findViewById(R.id.btnSave);

        spStorageUnit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, STORAGE_UNITS));
        spTimeUnit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                Arrays.asList(getString(R.string.hours), getString(R.string.minutes), getString(R.string.a_seconds))));

        // This key holds the typed number whatever unit is chosen; the unit lives in its own key.
        etStorageValue.setText(Utils.GetValue("storageSelectionInGB"));
        etCheckTimer.setText(Utils.GetValue("storageCheckTimer"));
        // A missing or unknown saved unit gives -1, clamped to 0, so the first entry (MB, or hours
        // below) is selected.
        spStorageUnit.setSelection(Math.max(0, indexOfIgnoreCase(STORAGE_UNITS, Utils.GetValue("storageSelectionInUnits"))));
        spTimeUnit.setSelection(Math.max(0, indexOfIgnoreCase(TIME_UNITS, Utils.GetValue("timeSelectionInUnits"))));

        btnSave.setOnClickListener(v -> {
            // The text is stored as typed after trimming and is not parsed here; an empty field
            // stores an empty string.
            Utils.SaveKey("storageSelectionInGB", etStorageValue.getText().toString().trim());
            Utils.SaveKey("storageSelectionInUnits", STORAGE_UNITS.get(spStorageUnit.getSelectedItemPosition()));
            Utils.SaveKey("storageCheckTimer", etCheckTimer.getText().toString().trim());
            Utils.SaveKey("timeSelectionInUnits", TIME_UNITS.get(spTimeUnit.getSelectedItemPosition()));
            Snackbar.make(v, getString(R.string.a_storage_setting_saved), Snackbar.LENGTH_SHORT).show();
        });
    }

    private static int indexOfIgnoreCase(List<String> values, String value) {
        for (int i = 0; i < values.size(); i++) {
            // equalsIgnoreCase returns false for null, so a missing saved value ends in -1.
            if (values.get(i).equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }
}
