/*
 * Shows minute transfers between users, each row reading as either minutes sent away or minutes
 * added to the wallet, plus an expiry date. Rows are reused through a ViewHolder kept in the
 * view's tag. The direction of each transfer is found by comparing the logged-in user id stored in
 * preferences with the entry's recipient id.
 */
package com.dalmevik.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevik.R;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.model.HistoryModel;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HistoryModel> historyModelArrayList;

	public HistoryListAdapter(Context mContext, ArrayList<HistoryModel> historyModelArrayList) {
		this.mContext = mContext;
		this.historyModelArrayList = historyModelArrayList;
	}

	@Override
	public int getCount() {
		return historyModelArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the HistoryModel itself rather than the position.
		return historyModelArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A fresh row is inflated and its holder stored as the tag only when nothing is recycled;
		// a recycled view already carries its holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_history_row, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// When no userid is stored it reads as "", so unless the recipient id is also empty every
		// entry is treated as sent; e.g. user "7" and recipient "9" gives "-N Minutes" in red.
		if (!PreferenceConnector.readString(mContext, "userid", "").equals(historyModelArrayList.get(position).getToUserId())) {
			viewHolder.txtAddedFrom.setText(String.format("Minute send to %s", (historyModelArrayList.get(position).getToFirstName() + " " + historyModelArrayList.get(position).getToLastName())));
			viewHolder.txtAddedMinutes.setText(String.format("-%s Minutes", historyModelArrayList.get(position).getMinutes()));
			viewHolder.txtAddedMinutes.setTextColor(ContextCompat.getColor(mContext, R.color.colorred));
		} else {
			// Here the current user is the recipient, so the sender's name is shown and the
			// minutes get a plus sign in green.
			viewHolder.txtAddedFrom.setText(String.format("Added to wallet from %s", (historyModelArrayList.get(position).getFromFirstName() + " " + historyModelArrayList.get(position).getFromLastName())));
			viewHolder.txtAddedMinutes.setText(String.format("+%s Minutes", historyModelArrayList.get(position).getMinutes()));
			viewHolder.txtAddedMinutes.setTextColor(ContextCompat.getColor(mContext, R.color.colorgreen));
		}

		// Both branches set text and colour, so a recycled row never keeps the previous entry's
		// values.
		viewHolder.txtExpiryDate.setText(String.format("Expiry Date %s", historyModelArrayList.get(position).getExpire_date()));

		return convertView;
	}

	/**
	 * Looks up the three text views once per inflated row so getView does not search the layout on
	 * every bind.
	 */
	public class ViewHolder {
		private TextView txtAddedFrom, txtAddedMinutes, txtExpiryDate;

		public ViewHolder(View itemView) {
			txtAddedFrom = (TextView) itemView.findViewById(R.id.txt_added_from);
			txtAddedMinutes = (TextView) itemView.findViewById(R.id.txt_added_minutes);
			txtExpiryDate = (TextView) itemView.findViewById(R.id.txt_expiry_date);
		}
	}
}
