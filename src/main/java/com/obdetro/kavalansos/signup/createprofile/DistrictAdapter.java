/*
 * Supplies district names to a spinner, giving both the closed spinner row and every drop-down row
 * a typeface loaded once from the app's assets. It reuses the views the base adapter builds and
 * only changes their font.
 */
package com.obdetro.kavalansos.signup.createprofile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.List;

public class DistrictAdapter extends ArrayAdapter<String> {

    /**
     * Created once in the constructor and shared by every row this adapter returns.
     */
    private Typeface typeface;

    public DistrictAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Sansation_Regular.ttf");
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast holds only while the row layout given to the constructor is a bare TextView.
        View v = super.getDropDownView(position, convertView, parent);
        ((TextView)v).setTypeface(typeface);
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ((TextView)v).setTypeface(typeface);
        return v;
    }
}
