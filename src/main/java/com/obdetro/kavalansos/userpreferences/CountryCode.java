/*
 * Lists the countries from AppUtils.getCountryList in a CountryAdapter and narrows them as the
 * search text changes. It ends with the tapped row returned as the result. The click listener and
 * the text watcher share one adapter, so a click looks up its row through the same adapter that
 * the search filters.
 */
package com.obdetro.kavalansos.userpreferences;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;

import core.AppUtils;
import core.ui.CountryAdapter;

import model.CountryItem;

/**
 * Country-code picker, started for result by the signup and profile screens. A tapped country is
 * returned with its ISO code (e.g. "IN") under EXTRA_COUNTRY_CODE and its dial code (e.g. "+91")
 * under EXTRA_COUNTRY_ISD. The search field filters the list by name or dial code.
 */
public class CountryCode extends AppCompatActivity {

    /**
     * Callers read the picked country back from the result intent under these keys.
     */
    public static final String EXTRA_COUNTRY_CODE = "countryCode";
    public static final String EXTRA_COUNTRY_ISD = "countryIsd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);

        final CountryAdapter adapter = new CountryAdapter(this, AppUtils.getCountryList(this));
        ListView countryList = findViewById(R.id.country_code_list);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up by its position in the adapter as currently filtered.
                CountryItem country = adapter.getItem(position);
                Intent result = new Intent();
                result.putExtra(EXTRA_COUNTRY_CODE, country.getIsoCode());
                result.putExtra(EXTRA_COUNTRY_ISD, country.getIsdCode());
                // Leaving with back instead of a tap sets no result, so the caller receives
                // RESULT_CANCELED with no data.
                setResult(RESULT_OK, result);
                finish();
            }
        });

        EditText searchField = findViewById(R.id.country_code_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refilters with the whole current text, e.g. typing "+9" and then "1"
                // filters by "+91".
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
