package apollo.hos;

import android.os.Bundle;

import helios.hos.ui.fragment.VsHelpAndSupportFragment;

import utils.MyActivity;

/**
 * The help and support web page as a screen of the first UI: it hosts the Vs help page
 * (VsHelpAndSupportFragment).
 */
public class HelpAndSupportActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);
        setTitle(getString(R.string.a_help_and_support));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flFragmentContainer, new VsHelpAndSupportFragment())
                    .commitNow();
        }
    }
}
