/*
 * Feeds a spinner one row per string of the given list, inflating item_spinner_complaint_cell.
 * Each new row keeps a holder in its tag, so recycled rows skip the lookup and font setup.
 */
package com.obdetro.kavalansos.mobilecomplaint;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetro.kavalansos.R;

import core.AppUtils;

import java.util.List;

public class IssueSpinnerAdapter extends BaseAdapter {

    private List<String> issues;

    public IssueSpinnerAdapter(List<String> issueList){
        this.issues = issueList;
    }
    @Override
    public String getItem(int position) {
        return this.issues.get(position);
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; callers go by position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A failure while building a row returns null instead of a view.
        try{
            IssueViewHolder viewHolder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.item_spinner_complaint_cell, parent, false);
                viewHolder = new IssueViewHolder(view);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (IssueViewHolder) view.getTag();
            }
            String issueItem = getItem(position);
            viewHolder.issueText.setText(issueItem);
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }


        return view;
    }

    /**
     * Finds the text view and applies its font once, when the row is first inflated.
     */
    static class IssueViewHolder {
        TextView issueText;

        IssueViewHolder(View view){
            try{
                issueText = view.findViewById(R.id.viewText);
                AppUtils.setFontFromAsset(issueText, "fonts/Sansation_Regular.ttf", view.getContext());
            }catch (Exception ex){
                ex.printStackTrace();
            }


        }
    }
}
