/*
 * Binds a list of district phone entries to a two-level expandable list. Each group row shows a
 * district's city name, and its single child row shows up to three numbers: two landlines and a
 * mobile. The slot of any number that is empty is hidden. Group and child lookups both index the
 * same list by group position. Tapping a shown number starts a phone call to it, and if the call
 * permission is not yet granted it asks for that permission instead.
 */
package com.obdetro.kavalansos.phoneDirectory;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obdetro.kavalansos.R;

import core.AppUtils;

import java.util.List;

/**
 * Adapter for showing districts.
 */
public class DistrictListAdapter extends BaseExpandableListAdapter{
    /**
     * Used to inflate rows, load the asset font and start the call activity.
     */
    private Context context;
    /**
     * Kept as passed in; the page builds a new adapter whenever it switches to a new filtered or
     * full list.
     */
    private List<PhoneEntry> districts;


    /**
     * Initialize the districts and context
     */
    public DistrictListAdapter(Context context, List<PhoneEntry> districts) {
        this.context = context;
        this.districts = districts;
    }
    /**
     * Returns the group's own entry and ignores childPosition, since each group has exactly one
     * child, which shows that same entry's numbers.
     */
    @Override
    public PhoneEntry getChild(int groupPosition, int childPosition) {
        return this.districts.get(groupPosition);
    }

    /**
     * The child id is its position, which is always 0 because each group has a single child.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    /**
     * Fills the number row for a group's entry, reusing convertView when the list hands one back
     * instead of inflating a new row.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final PhoneEntry item = getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.districtnumber_layout, null);

        }


        final FrameLayout district_numberCardView1 = convertView.findViewById(R.id.district_number1_layout);
        final FrameLayout district_numberCardView2 = convertView.findViewById(R.id.district_number2_layout);
        final FrameLayout district_numberCardView3 = convertView.findViewById(R.id.district_number3_layout);

        // A reused row may still have slots hidden for an earlier entry, so all three are shown
        // again before the checks below hide the ones this entry lacks.
        district_numberCardView1.setVisibility(View.VISIBLE);
        district_numberCardView2.setVisibility(View.VISIBLE);
        district_numberCardView3.setVisibility(View.VISIBLE);

        final TextView landline1 = convertView.findViewById(R.id.district_number1);
        final TextView landline2 = convertView.findViewById(R.id.district_number2);
        final TextView mobile1 = convertView.findViewById(R.id.district_number3);

        AppUtils.setFontFromAsset(landline1,"fonts/Gotham-Medium.otf",context);
        AppUtils.setFontFromAsset(landline2,"fonts/Gotham-Medium.otf",context);
        AppUtils.setFontFromAsset(mobile1,"fonts/Gotham-Medium.otf",context);

        // TextUtils.isEmpty treats null and "" alike, so a number whose key is missing from the
        // JSON hides its slot just as an empty one does; an entry with only a mobile shows one
        // slot.
        if (!TextUtils.isEmpty(item.getLandline1())){
            landline1.setText(item.getLandline1());
        }
        else {
            district_numberCardView1.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(item.getLandline2())){
            landline2.setText(item.getLandline2());
        }
        else{
            district_numberCardView2.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(item.getMobile())) {
            mobile1.setText(item.getMobile());
        }
        else{
            district_numberCardView3.setVisibility(View.GONE);
        }

        // Each listener reads the TextView's text at tap time, so it dials whatever this binding
        // put there; setting listeners on every bind replaces those left on a reused row.
        landline1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial(landline1.getText().toString());
            }
        });


        landline2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial(landline2.getText().toString());
            }
        });


        mobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial(mobile1.getText().toString());
            }
        });


        return convertView;
    }


    /**
     * One child per district: the row holding all of its numbers.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        return 1;
    }

    @Override
    public PhoneEntry getGroup(int groupPosition) {
        return this.districts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.districts.size();
    }

    /**
     * Group ids are plain positions, which change whenever a new filtered list is bound, so
     * hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final PhoneEntry item = getGroup(groupPosition);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.districtname_layout, null);

        }

        final TextView districtName = convertView.findViewById(R.id.district_name);
        AppUtils.setFontFromAsset(districtName,"fonts/Gotham-Medium.otf",context);
        districtName.setTypeface(null, Typeface.BOLD);
        districtName.setText(item.getCity());


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a tel: call intent with the new-task flag, because it is started from a plain
     * Context. If CALL_PHONE is not granted, it requests the permission and returns without
     * calling. The user then has to tap the number again after granting it.
     */
    private void dial(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.requestPermissionIfMissing(context, Manifest.permission.CALL_PHONE);
            return;
        }
        context.startActivity(callIntent);

    }
}
