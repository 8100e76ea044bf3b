/*
 * Backs a list of countries, each row showing a name and a flag, and narrows that list in place by
 * a search string. The constructor keeps the caller's list as the visible list shared with the
 * ArrayAdapter base and also copies it into a full backup. filter rebuilds the visible list from
 * that backup and asks the view to redraw, and getView reads rows by position from the visible
 * list.
 */
package core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetro.kavalansos.R;

import model.CountryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends ArrayAdapter<CountryItem> {
	private final Activity activity;
	private final List<CountryItem> countries;
	/**
	 * Full copy taken at construction; filter always rebuilds the visible list from it.
	 */
	private ArrayList<CountryItem> allCountries;

	public CountryAdapter(Activity activity, List<CountryItem> countries) {
		super(activity, R.layout.country_row, countries);
		this.activity = activity;
		this.countries = countries;
		allCountries = new ArrayList<>();
		allCountries.addAll(countries);
	}

	/**
	 * The name match ignores case, but the ISD code is a plain substring test; an empty string
	 * restores every country. Example: "in" keeps any name containing "in", and "91" keeps any
	 * code containing "91".
	 */
	public void filter(String text) {
		text = text.toLowerCase(Locale.getDefault());
		countries.clear();
		if (text.length() == 0) {
			countries.addAll(allCountries);
		} else {
			for (CountryItem country : allCountries) {
				if (country.getName().toLowerCase(Locale.getDefault()).contains(text) || country.getIsdCode().contains(text)) {
					countries.add(country);
				}
			}
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only for newly inflated rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.country_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nameView = convertView.findViewById(R.id.name);
			viewHolder.flagView = convertView.findViewById(R.id.flag);
			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.nameView.setText(countries.get(position).getName());
		holder.flagView.setImageDrawable(countries.get(position).getFlag());
		return convertView;
	}

	static class ViewHolder {
		protected TextView nameView;
		protected ImageView flagView;
	}
}
