/*
 * Shows diagnostic trouble codes in a list, or a message when there are none or they could not be
 * read. onCreate builds the list with an empty adapter, onResume fills it from the last report
 * cached in MySingleton, and between onStart and onStop the activity is registered with
 * ConnectionManager. Its report and error callbacks post their view changes to the UI thread.
 */
package apollo.hos;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helios.hos.adapters.VsDTCCodesAdapter;

import ecm.connection.ConnectionManager;
import ecm.connection.IDTCListener;

import java.util.ArrayList;

import modelClasses.dtc.DTCReport;

import services.ApolloLogger;

import utils.MyActivity;
import utils.MySingleton;

public class DTCCodesActivity extends MyActivity implements IDTCListener{

    private static final String TAG = "DTCCodesActivity";

    VsDTCCodesAdapter dtcCodesAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView rvCodes;
    TextView tvEmptyView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d(TAG, "onCreate");

        setContentView(R.layout.activity_dtc_codes);
        setTitle(getString(R.string.dtc_codes));
        loadingUI();
    }


    private void loadingUI(){
        tvEmptyView = findViewById(R.id.tv_empty_view);
        rvCodes = findViewById(R.id.rvCodes);
        linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());

        // The adapter starts with an empty list; rows arrive later only through setElements in
        // updateUI.
        dtcCodesAdapter = new VsDTCCodesAdapter(new ArrayList<>(), MySingleton.getInstance().getActiveDriver());

        rvCodes.setLayoutManager(linearLayoutManager);
        rvCodes.addItemDecoration(itemDecoration);
        rvCodes.setAdapter(dtcCodesAdapter);
    }


    /**
     * A null report and a report with zero codes both show the no-errors text and hide the list;
     * only a report with at least one code hides the text and replaces the adapter's rows.
     */
    private void updateUI(DTCReport dtcReport){
        if(dtcReport != null && dtcReport.getCodes().size() != 0){
            tvEmptyView.setVisibility(View.GONE);
            rvCodes.setVisibility(View.VISIBLE);
            dtcCodesAdapter.setElements(dtcReport.getCodes());
        }else{
            tvEmptyView.setVisibility(View.VISIBLE);
            rvCodes.setVisibility(View.GONE);
            tvEmptyView.setText(getString(R.string.dtc_not_errors));
        }
    }


    @Override
    public void onDTCCodes(final DTCReport dtcReport) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception thrown while changing the views is caught and dropped, so a
                    // failed update leaves the screen as it was.
                    try {
                        updateUI(dtcReport);
                    }catch (Exception e){

                    }
                }
            });
    }

    @Override
    public void onDTCCodesError() {
        // A read failure reuses the empty-view text with a different message and hides the list,
        // whatever was shown before.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tvEmptyView.setVisibility(View.VISIBLE);
                    rvCodes.setVisibility(View.GONE);
                    tvEmptyView.setText(getString(R.string.unable_read_dtc_code));
                }catch (Exception e){

                }
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // This undoes the registration made in onStart, so a stopped activity gets no callbacks.
        ConnectionManager.getInstance().removeDTCListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onStart, so the cached report is shown at once instead of waiting
        // for the next callback.
        updateUI(MySingleton.getInstance().getLastDTCReport());
    }

    @Override
    public void onStart() {
        super.onStart();
        ConnectionManager.getInstance().addDTCListener(this);
    }

}
