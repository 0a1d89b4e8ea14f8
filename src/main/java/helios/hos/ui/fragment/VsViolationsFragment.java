/*
 * Lists the active driver's violations, or shows an empty-state panel when there are none.
 * onCreateView registers the fragment as the main activity's refresh target. With no active
 * driver, it sends the user to login in a new, cleared task instead of inflating a view. onResume
 * and refreshPage read the driver again and rebuild the list, so each refresh queries ViolationBL
 * again.
 */
package helios.hos.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.ViolationBL;

import helios.hos.adapters.VsViolationListAdapter;
import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Violation;

import utils.ActivityTransitionHelper;
import utils.MySingleton;

public class VsViolationsFragment extends Fragment implements UIRefreshPage {
    private View root;
    private ListView lvViolations;
    private LinearLayoutCompat llListEmpty;
    private Driver activeDriver;

    public VsViolationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This is set before the driver check, so a redirected instance also becomes the target;
        // its refresh then returns early because root is null.
        VsMainActivity.uiRefreshPage = this;
        activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver == null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Clearing the task means back navigation cannot return to this screen without a
            // driver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            ActivityTransitionHelper.applyCloseTransition(getActivity(), R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            root = inflater.inflate(R.layout.fragment_vs_violations, container, false);
            LoadingUI();
            LoadData();
        }

        // Null after the login redirect, so no view is created in that case.
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        activeDriver = MySingleton.getInstance().getActiveDriver();

        // Guards the redirect case, where no layout was inflated.
        if (root == null) {
            return;
        }

        // onCreateView has already loaded once, so the first resume queries violations a second
        // time.
        LoadingUI();
        LoadData();
    }

    @Override
    public void refreshPage() {
        onResume();
    }

    private void LoadingUI() {
        lvViolations = root.findViewById(R.id.lvViolations);
        llListEmpty = root.findViewById(R.id.llListEmpty);
    }

    public void LoadData() {
        Driver item = activeDriver;
        if (item != null) {
            List<Violation> list = ViolationBL.GetViolations(item.getHosDriverId());
            // A null result leaves both views as they were. An empty list hides the list and shows
            // the placeholder.
            if (list != null) {
                if (list.size() == 0) {
                    lvViolations.setVisibility(View.GONE);
                    llListEmpty.setVisibility(View.VISIBLE);
                } else {
                    // A new adapter is built on each load, and the context is cast to
                    // AppCompatActivity for it.
                    VsViolationListAdapter listAdapter = new VsViolationListAdapter((AppCompatActivity)getContext(), list, activeDriver);
                    lvViolations.setAdapter(listAdapter);

                    llListEmpty.setVisibility(View.GONE);
                    lvViolations.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
