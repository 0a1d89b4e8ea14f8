package apollo.hos;

import android.os.Bundle;

import helios.hos.ui.fragment.VsViolationsFragment;

import utils.MyActivity;

/**
 * The active driver's violations as a screen of the first UI: it hosts the Vs violations page
 * (VsViolationsFragment).
 */
public class ViolationListActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_list);
        setTitle(getString(R.string.violations));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flFragmentContainer, new VsViolationsFragment())
                    .commitNow();
        }
    }
}
