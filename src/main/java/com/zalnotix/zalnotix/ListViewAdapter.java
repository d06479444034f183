/*
 * Shows RokadBL entries as rows of listview_item: receipt, payment, account name, AutoNo and
 * AccCode. The constructor keeps the caller's list as the displayed list and copies its entries
 * into a snapshot. filter rebuilds the displayed list from that snapshot and redraws. Because the
 * displayed list is the caller's own object, filter and Clear change the caller's list too.
 */
package com.zalnotix.zalnotix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListViewAdapter extends BaseAdapter {  
    Context mContext;  
    LayoutInflater inflater;  
    private List<RokadBL> RokadList = null; 
    /**
     * Snapshot taken at construction and used by filter as its source. Entries added to the
     * caller's list later are not in it.
     */
    private ArrayList<RokadBL> arraylist;

    public ListViewAdapter(Context context,  
            List<RokadBL> RokadList) {  
        mContext = context;  
  
        this.RokadList = RokadList;  
  
        inflater = LayoutInflater.from(mContext);  
        arraylist = new ArrayList<RokadBL>();
        arraylist.addAll(RokadList);
    }  
  
    /**
     * Caches a row's five TextViews, so findViewById runs only when a row view is first inflated.
     */
    public class ViewHolder {  
        TextView code;
        TextView acode;
        TextView rcpt;
        TextView payment;
        TextView part;
      }
  
    @Override  
    public int getCount() {  
        return RokadList.size();  
    }  
  
    @Override  
    public RokadBL getItem(int position) {  
        return RokadList.get(position);  
    }
  
    @Override  
    public long getItemId(int position) {  
        // The position doubles as the id, so an entry's id changes when filtering moves it.
        return position;  
    }  
  
    @Override  
    public View getView(final int position, View view, ViewGroup parent) {  
        final ViewHolder holder;
        // A recycled view already carries its holder in its tag, so only new views are inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.listview_item, null);
            holder.rcpt = (TextView) view.findViewById(R.id.txtRcpt);
            holder.payment = (TextView) view.findViewById(R.id.txtPayment);
            holder.part = (TextView) view.findViewById(R.id.txtParticulars);
            holder.code = (TextView) view.findViewById(R.id.txtCode);
            holder.acode = (TextView) view.findViewById(R.id.txtAccCode);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.rcpt.setText(RokadList.get(position).getRcpt());
        holder.payment.setText(RokadList.get(position).getPayment());
        holder.part.setText(RokadList.get(position).getAccName());
        // The ints are converted to text because setText(int) would treat the value as a string
        // resource id.
        holder.code.setText(Integer.toString(RokadList.get(position).getAutoNo()));
        holder.acode.setText(Integer.toString(RokadList.get(position).getAccCode()));
        return view;  
    }
    // Keeps only the entries whose account name contains the given text
    public void filter(String charText) {
        // Both the query and the names are lowercased in the default locale, so "ca" matches
        // "Cash". Empty text restores every snapshot entry.
        charText = charText.toLowerCase(Locale.getDefault());
        RokadList.clear();
        if (charText.length() == 0) {
            RokadList.addAll(arraylist);
        }
        else
        {
            for (RokadBL obj : arraylist)
            {
                if (obj.getAccName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    RokadList.add(obj);
                }
            }
        }
        notifyDataSetChanged();
    }
    
	/**
	 * Empties the displayed list without calling notifyDataSetChanged. The snapshot is kept, so a
	 * later filter call can bring the entries back.
	 */
	public void Clear() {
		RokadList.clear();
	}
}
