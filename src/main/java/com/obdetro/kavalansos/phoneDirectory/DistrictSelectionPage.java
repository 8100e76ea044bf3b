/*
 * Shows the district phone directory as a searchable expandable list. On creation it fixes the
 * font scale, sets the layout and sets up the views. The list is read from the cached "district"
 * file in internal storage; if that file is absent, it is requested through the API client, and
 * the onResponse callback reads the file again. Search text narrows the full list to districts
 * whose city starts with the query, ignoring case. The query is kept in a field so that a list
 * loaded later is filtered the same way, and only one district group stays expanded at a time.
 */
package com.obdetro.kavalansos.phoneDirectory;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.obdetro.kavalansos.R;

import core.SosApiClient;
import core.AppUtils;
import core.DataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DistrictSelectionPage extends AppCompatActivity implements SosApiClient.ResponseListener {
    private ExpandableListView districtList;
    /**
     * Full list from the last successful load; filterDistricts always searches this list.
     */
    private List<PhoneEntry> allDistricts = new ArrayList<>();
    /**
     * The subset bound to the adapter while a search is active; each search replaces it with a new
     * list rather than updating it in place.
     */
    private List<PhoneEntry> filteredDistricts = new ArrayList<>();
    private DistrictListAdapter adapter;
    private SearchView searchView;
    private TextView noDataView;
    /**
     * Last search text; it starts empty, so the first load shows every district.
     */
    private String query = "";
    /**
     * Obtained in onCreate before setupViews runs, because setupViews calls it when no cached file
     * exists.
     */
    private SosApiClient dataManager;
    private Toolbar toolbar;

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel: at density
     * 2.0, 50 dp gives 50*2+0.5 = 100.5, which is cast to 100.
     */
    public int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // set up the views
    private void setupViews(){
        try {
            setupToolbar();
            districtList = findViewById(R.id.district_ListView);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The screen width places the group arrow between 50 dp and 10 dp in from the right
            // edge; a width of 1080 px at density 3 gives bounds 930 to 1050.
            int width = dm.widthPixels;

            // Setting the expandable list view arrow to the right side.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Before API 18 only the absolute setter exists; the relative setter used from API
                // 18 on takes start and end bounds in layout direction.
                districtList.setIndicatorBounds(width - dpToPx(50), width - dpToPx(10));
            } else {
                districtList.setIndicatorBoundsRelative(width - dpToPx(50), width - dpToPx(10));
            }

            searchView = findViewById(R.id.districtSearchView);
            searchView.setQueryHint(getText(R.string.search));
            noDataView = findViewById(R.id.nodatafound);
            AppUtils.setFontFromAsset(noDataView,"fonts/Gotham-Medium.otf",DistrictSelectionPage.this);
            // load district list from local storage if present, else request it through the data manager.
            if (AppUtils.isFileInInternalStorage(this, "district")) {
                loadDistricts();
            } else {
                // This only starts the request; the list appears later, when onResponse reads the
                // saved file.
                dataManager.fetchDistrictNumber();
            }

            // setup search
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Runs on every text change and on submit. It stores the query and rebuilds the
                // filtered list, then either binds a new adapter with the first group expanded or
                // shows the no-data view when nothing matches. An empty query matches every
                // district, because every city starts with "".
                public void applyQuery(String query){
                    // Kept for loadDistricts, so a list that arrives later is filtered by it too.
                    DistrictSelectionPage.this.query = query;
                    filteredDistricts.clear();

                    filteredDistricts = filterDistricts(query);

                    if (filteredDistricts.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        districtList.setVisibility(View.VISIBLE);
                        adapter = new DistrictListAdapter(DistrictSelectionPage.this, filteredDistricts);
                        districtList.setAdapter(adapter);
                        // Expanding group 0 fires the expand listener, which collapses the group
                        // it last saw expanded.
                        districtList.expandGroup(0);
                    }
                    else
                    {
                        noDataView.setVisibility(View.VISIBLE);
                        districtList.setVisibility(View.GONE);

                    }
                }
                @Override
                public boolean onQueryTextSubmit(String queryStr) {
                    // On submit, focus is cleared from the search box and then the same filter
                    // used for each keystroke is applied.
                    searchView.clearFocus();
                    applyQuery(queryStr);
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    applyQuery(query);
                    return true;
                }
            });

            // only one group is expanded at a time:
            // expanding a group collapses the previously expanded one.
            districtList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Starts at 0 to match the group the page expands after loading. With group 0
                // open, expanding group 4 collapses 0 and sets this to 4.
                int lastGroup = 0;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (groupPosition != lastGroup) {
                        districtList.collapseGroup(lastGroup);
                    }
                    lastGroup = groupPosition;
                }
            });
        }
        catch (Exception e){
            // A failure here is only logged: the remaining setup steps are skipped and the
            // activity stays open.
            e.printStackTrace();
        }
    }


    /**
     * The toolbar's back arrow behaves like the system back button.
     */
    private void setupToolbar(){
        try {
            toolbar = findViewById(R.id.mlab_toolbar);
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Parses the cached "district" JSON into the full list, then binds either the filtered list or
     * the full list.
     */
    private void loadDistricts(){
        try {
            // Exceptions of types other than JsonSyntaxException are not caught here; callers catch them with their
            // own handlers.
            String districts = AppUtils.readFileFromInternal(
                    DistrictSelectionPage.this, "district");

            Gson gson = new Gson();
            DirectoryResponse directory = gson.fromJson(districts, DirectoryResponse.class);

            // A failed download (empty, or without a list) is not kept as the cache, so the next
            // opening fetches the list again.
            if (directory == null || directory.getList() == null) {
                deleteFile("district");
                noDataView.setVisibility(View.VISIBLE);
            } else {
                this.allDistricts = directory.getList();
                if (allDistricts.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    districtList.setVisibility(View.VISIBLE);

                    // Rebuilds the filtered list from the stored query. If the query is empty or
                    // matches nothing, the whole list is bound while the search box keeps its
                    // text. For example, query "ko" with Kollam in the list binds only Kollam,
                    // while query "zz" binds every district.
                    filteredDistricts.clear();
                    //Reestablish query results
                    if (!query.isEmpty()) {
                        filteredDistricts = filterDistricts(query.toLowerCase());
                    }
                    if (filteredDistricts.size() > 0) {
                        // Putting the stored query back with submit false fills the box without
                        // triggering a submit.
                        searchView.setQuery(query, false);
                        adapter = new DistrictListAdapter(DistrictSelectionPage.this, filteredDistricts);
                        districtList.setAdapter(adapter);
                    } else {
                        adapter = new DistrictListAdapter(DistrictSelectionPage.this, allDistricts);
                        districtList.setAdapter(adapter);
                    }
                    districtList.expandGroup(0);
                }
                else
                {
                    noDataView.setVisibility(View.VISIBLE);
                    districtList.setVisibility(View.GONE);
                }
            }
        }
        catch (JsonSyntaxException e){
            e.printStackTrace();
            // Malformed cached JSON is deleted, so the next opening downloads the list again.
            deleteFile("district");
        }
    }

    /**
     * Filter the locations according to user query
     */
    private List<PhoneEntry> filterDistricts(String search){
        List<PhoneEntry> filtered = new ArrayList<PhoneEntry>();

        try {
             for (int i = 0; i < this.allDistricts.size(); i++) {

                PhoneEntry district = this.allDistricts.get(i);

            // keep districts whose city starts with the query
            if (district.getCity().toLowerCase().contains(search.toLowerCase())) {

                // This index check keeps only cities that start with the query, ignoring case:
                // "ko" keeps "Kollam" but drops "Ankola", where the match is not at the start.
                if (district.getCity().toLowerCase().indexOf(search.toLowerCase()) == 0) {
                    filtered.add(this.allDistricts.get(i));
                }

            }
          }

        }catch (Exception e){
            // A failure such as a null city ends the loop, and the districts matched before it are
            // still returned.
            e.printStackTrace();
        }


        return filtered;
    }


    /**
     * Once we get the result, reload the districts.
     */
    @Override
    public void onResponse(Map<String, List<Object>> taskResult, int requestCode) {

        try {

            // The task result and request code are not read; the list always comes from the saved
            // "district" file.
            loadDistricts();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * On create set the view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The layout must be set before setupViews looks up its views.
            // The scale is fixed first, so the layout is inflated with it.
            resetFontScale(getResources().getConfiguration());
            setContentView(R.layout.activity_district_selection_page);

            // Called before the API client is obtained; its return value is not kept.
            DataStore.getInstance(DistrictSelectionPage.this);
            dataManager = SosApiClient.getInstance(DistrictSelectionPage.this);

            setupViews();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * fixes the font scale.
     */
    public void resetFontScale(Configuration configuration) {
        try {

            // Forcing fontScale to 1 makes this activity ignore the system text-size setting.
            configuration.fontScale = 1; //0.85 small size, 1 normal size, 1,15 big etc

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);


            wm.getDefaultDisplay().getMetrics(metrics);
            // Setting scaledDensity equal to density makes sp sizes render like dp sizes: at
            // density 3.0, 14sp is always 42 px, whatever font size the user has chosen.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            this.getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
