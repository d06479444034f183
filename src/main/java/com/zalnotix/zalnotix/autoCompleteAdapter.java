package com.zalnotix.zalnotix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Account suggestions for the particulars field of Receipt and Payment. The filter offers the
 * accounts whose name contains the typed text, ignoring case, each row shows the account name,
 * and a picked account is written back into the field as its name.
 */
public class autoCompleteAdapter extends ArrayAdapter<RokadBL> {
    /**
     * All accounts, copied once, so every filter starts again from the full list.
     */
    private ArrayList<RokadBL> accList;
    private Filter accFilter;

    public autoCompleteAdapter(Context context, ArrayList<RokadBL> accList) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<RokadBL>());
        this.accList = new ArrayList<RokadBL>(accList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setText(getItem(position).getAccName());
        return tv;
    }

    @Override
    public Filter getFilter() {
        if (accFilter == null) {
            accFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<RokadBL> matches = new ArrayList<RokadBL>();
                    if (constraint != null) {
                        String text = constraint.toString().toLowerCase(Locale.getDefault()).trim();
                        for (RokadBL obj : accList) {
                            if (obj.getAccName().toLowerCase(Locale.getDefault()).contains(text))
                                matches.add(obj);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setNotifyOnChange(false);
                    clear();
                    addAll((ArrayList<RokadBL>) results.values);
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((RokadBL) resultValue).getAccName();
                }
            };
        }
        return accFilter;
    }
}
