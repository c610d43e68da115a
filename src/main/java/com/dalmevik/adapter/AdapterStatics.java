/*
 * Fills a list of credit history rows from StaticsModel entries, each row showing an amount of
 * minutes, a date and whether the minutes were added or spent. getView reuses the recycled row
 * when one is given and otherwise inflates list_statics, then reads every shown value from the
 * model at that position. isNumeric decides whether an unlimited entry's amount gets a suffix.
 */
package com.dalmevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevik.FragViewUsage;
import com.dalmevik.R;
import com.dalmevik.model.StaticsModel;

import java.util.List;

public class AdapterStatics extends BaseAdapter {
	private final Context _context;
	private static LayoutInflater _inflater;
	private List<StaticsModel> lstStatics;
	private FragViewUsage frag;

	public AdapterStatics(FragViewUsage frag, Context context, List<StaticsModel> lstStatics) {
		this._context = context;
		this.lstStatics = lstStatics;
		this.frag = frag;
		this._inflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lstStatics.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		if (convertView == null) {
			currentView = _inflater.inflate(R.layout.list_statics, parent, false);
		}
		currentView.setId(position);

		TextView txtCreditAmount = (TextView) currentView.findViewById(R.id.text_creditamount);
		TextView txtCreditPrice = (TextView) currentView.findViewById(R.id.text_creditprice);
		TextView txtAddOrSpend = (TextView) currentView.findViewById(R.id.addorspend);

		// For unlimited entries a numeric amount such as "30" becomes "30 Minutes", while text
		// that does not parse as a number is shown unchanged.
		if (lstStatics.get(position).getIs_unlimited().equals("1")){
			if (isNumeric(lstStatics.get(position).getStr_credit_amt())) {
				txtCreditAmount.setText(lstStatics.get(position).getStr_credit_amt()+" Minutes");
			} else {
				txtCreditAmount.setText(lstStatics.get(position).getStr_credit_amt());
			}
		} else {
			// Only limited entries can carry the loyalty suffix, e.g. "15" with is_loyalty "1"
			// shows "15 Loyalty Minutes".
			if (lstStatics.get(position).getIs_loyalty().equals("1")){
				txtCreditAmount.setText(lstStatics.get(position).getStr_credit_amt()+" Loyalty Minutes");
			} else {
				txtCreditAmount.setText(lstStatics.get(position).getStr_credit_amt()+" Minutes");
			}
		}

		// The view whose id names a price shows the creation date.
		txtCreditPrice.setText(lstStatics.get(position).getStr_created_at());

		// Any action other than exactly "Add", including a different letter case, is labelled
		// Spent in red.
		if (lstStatics.get(position).getStr_action().equals("Add")) {
			txtAddOrSpend.setText("Added");
			txtAddOrSpend.setTextColor(Color.parseColor("#5eb122"));
		} else {
			txtAddOrSpend.setText("Spent");
			txtAddOrSpend.setTextColor(Color.parseColor("#ff0000"));
		}

		return currentView;
	}

	/**
	 * Accepts whatever Double.parseDouble accepts, so "12.5", "1e3" and "NaN" count as numeric
	 * while "" does not; a null argument throws NullPointerException, which this catch does not
	 * handle.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static class ViewHolder {

	}
}
