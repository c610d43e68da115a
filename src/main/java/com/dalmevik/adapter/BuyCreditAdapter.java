/*
 * Lists credit packages from parallel lists of names, prices, ids and flags, and hands a tapped
 * package to the FragBuyCredit that owns the list. Each row's buy button carries its position as a
 * string tag. On click that position indexes all the lists at once: the chosen values are written
 * to shared preferences and into the loyalty map given to the constructor, and that map is passed
 * to frag.AddCredit. Every list must hold at least as many entries as lstCredit, which alone sets
 * getCount.
 */
package com.dalmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalmevik.FragBuyCredit;
import com.dalmevik.R;
import com.dalmevik.commonutility.PreferenceConnector;

import java.util.HashMap;
import java.util.List;

public class BuyCreditAdapter extends BaseAdapter {
	private final Context _context;
	private static LayoutInflater _inflater;
	private List<String> lstCredit;
	private List<String> lstPrice;
	private List<String> lstId;
	private FragBuyCredit frag;
	private List<String> lstIsUnlimited;

	/**
	 * Holds the caller's map by reference, and each click overwrites its two keys, so it only ever
	 * carries the latest tapped package's loyalty values.
	 */
	private HashMap<String, String> loyalityDataHash;

	private List<String> LstMaxLoyalityPoint;
	private List<String> LstAllowLoyalityPoint;

	public BuyCreditAdapter(FragBuyCredit frag, Context context, List<String> lstCredit, List<String> lstPrice, List<String> lstId, List<String> lstIsUnlimited,
							HashMap<String, String> loyalityData, List<String> loyalityPoint, List<String> allowLoyalityPoint) {
		this._context = context;
		this.lstCredit = lstCredit;
		this.lstPrice = lstPrice;
		this.lstId = lstId;
		this.frag = frag;
		this.lstIsUnlimited = lstIsUnlimited;

		this.loyalityDataHash = loyalityData;
		this.LstMaxLoyalityPoint = loyalityPoint;
		this.LstAllowLoyalityPoint = allowLoyalityPoint;

		this._inflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return lstCredit.size();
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
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			currentView = _inflater.inflate(R.layout.list_buycredit, parent, false);
		}
		currentView.setId(position);

		TextView txtCreditAmount = (TextView) currentView.findViewById(R.id.text_creditamount);
		TextView txtCreditPrice = (TextView) currentView.findViewById(R.id.text_creditprice);
		Button txtBtn_Buy = (Button) currentView.findViewById(R.id.btnbuycredit);

		// The tag is rewritten on every bind, so a recycled button reports the row it now shows
		// rather than the row it was first inflated for.
		txtBtn_Buy.setTag(""+position);

		txtBtn_Buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The tag is the string form of the position, e.g. "3", parsed back to index 3 for
				// every list lookup below.
				int position = Integer.parseInt(v.getTag().toString());
				loyalityDataHash.put("MaxAllowedPoints", String.valueOf(LstMaxLoyalityPoint.get(position)));
				loyalityDataHash.put("allow_loyality_point", String.valueOf(LstAllowLoyalityPoint.get(position)));

				// Stored under fixed preference keys, so each tap replaces the values from the
				// previous one.
				PreferenceConnector.writeString(_context, "creditname", lstCredit.get(position));
				PreferenceConnector.writeString(_context, "creditamt", lstPrice.get(position));
				PreferenceConnector.writeString(_context, "id", lstId.get(position));
				PreferenceConnector.writeString(_context, "is_unlimited", lstIsUnlimited.get(position));

				frag.AddCredit(loyalityDataHash);

			}
		});

		// Name and price are shown exactly as given, with no formatting added.
		txtCreditAmount.setText(lstCredit.get(position));
		txtCreditPrice.setText(lstPrice.get(position));

		return currentView;
	}

	public static class ViewHolder {

	}
}
