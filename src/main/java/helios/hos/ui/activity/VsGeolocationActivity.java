/*
 * Lets the user pick a geolocation from a list limited to the active driver's country and hands
 * the choice back to the calling screen. onCreate binds the views, loads the country's locations
 * into originalLocations and a working copy into filterLocations, builds the adapter on that copy,
 * then attaches the search watcher. Typing three or more characters runs a new country-scoped
 * query with the lowercased text, and emptying the box restores the unfiltered list. When the
 * adapter reports a pick through IUpdateItemLocation, the location is returned under the
 * "LOCATION" extra with RESULT_OK and the screen closes.
 */
package helios.hos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.GeoLocationBL;

import com.google.android.material.textfield.TextInputLayout;

import helios.hos.adapters.VsGeoLocationAdapter;

import interfaces.IUpdateItemLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.geolocation.GeoLocation;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.MySingleton;

public class VsGeolocationActivity extends AppCompatActivity implements IUpdateItemLocation {

    private TextInputLayout tilSearch;
    private RecyclerView rvLocations;

    private VsGeoLocationAdapter adapter = null;
    private List<GeoLocation> originalLocations;
    private List<GeoLocation> filterLocations;
    private GeoLocation location;
    private String filterQuery = "";

    /**
     * Defaults to USA and is reset in Init, so it stays USA only when there is no active driver.
     */
    private String countryCode = Core.CountryCode.USA.getValue();


    /**
     * Must run before InitRecyclerView, because the adapter is built on filterLocations;
     * originalLocations is kept untouched so an emptied search box can restore it without another
     * query.
     */
    private void Init() {
        originalLocations = new ArrayList<>();
        filterLocations = new ArrayList<>();
        countryCode = Core.CountryCode.USA.getValue();


        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driver != null) {
            // The country follows the driver's rule set rather than the device locale.
            countryCode = Core.CountryCode.getCountryCodeByRuleSetId(driver.getRuleSet()).getValue();
        }
        originalLocations.addAll(GeoLocationBL.GetGeoLocationsByCountryCodeFilter(countryCode, ""));
        filterLocations.addAll(originalLocations);
    }

    private void InitRecyclerView() {
        // location is still null here, since it is assigned only when an item is picked.
        adapter = new VsGeoLocationAdapter(location, filterLocations, this);
        adapter.setListener(this);
        rvLocations.setLayoutManager(new LinearLayoutManager(this));
        rvLocations.setHasFixedSize(true);
        rvLocations.setAdapter(adapter);
    }

    private void LoadingEvents() {
        tilSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setFilterQuery(s.toString().toLowerCase());
                // One or two characters change nothing: "ab" keeps the current list, "abc" queries
                // the database, and deleting back to "" restores the full list.
                if (s.toString().length() >= 3) {
                    onQueryLocationSearchChanged(s.toString().toLowerCase());
                } else if (s.toString().length() == 0) {
                    onQueryLocationSearchChanged("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        tilSearch.clearFocus();
    }

    private void LoadingUI() {
        tilSearch = findViewById(R.id.tilSearch);
        rvLocations = findViewById(R.id.rvLocations);
    }


    @Override
    public void OnChangedItemLocation(GeoLocation location) {
        this.location = location;
        // The caller reads the chosen location from the "LOCATION" extra; the result must be set
        // before the activity finishes.
        setResult(RESULT_OK, new Intent().putExtra("LOCATION", this.location));
        onBackPressed();
    }

    public List<GeoLocation> filterWithDataBase(String query) {
        return GeoLocationBL.GetGeoLocationsByCountryCodeFilter(countryCode, query);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_geolocation);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.location);

        LoadingUI();
        Init();
        InitRecyclerView();
        LoadingEvents();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh list each time and lets the adapter animate from its current contents to it;
     * the null check covers text events that arrive before the adapter exists.
     */
    public void onQueryLocationSearchChanged(String query) {
        List<GeoLocation> filterList = new ArrayList<>();
        if (!query.isEmpty()) {
            filterList = filterWithDataBase(query);
        } else {
            filterList.addAll(originalLocations);
        }
        if (adapter != null) {
            adapter.animateTo(filterList);
        }
    }

    public void setFilterQuery(String s) {
        filterQuery = s;
    }
}
