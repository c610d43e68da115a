/*
 * Shows recent users in a RecyclerView as a coloured circle badge holding the first letter of the
 * name, beside the full name. Each bind tints the circle drawable with a freshly drawn random
 * colour. It also sets a click handler on the row root that reports the bound position and model
 * to the listener registered through setOnRecyclerViewItemClickListener.
 */
package com.dalmevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevik.R;
import com.dalmevik.model.RecentModel;

import java.util.ArrayList;
import java.util.Random;

public class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.ViewHolderRecent> {
	private Context mContext;
	private ArrayList<RecentModel> recentModelArrayList;
	/**
	 * It must be set before any row is tapped, because onClick calls it with no null check.
	 */
	private OnRecyclerViewItemClickListener mListener;

	public RecentListAdapter(Context mContext, ArrayList<RecentModel> recentModelArrayList) {
		this.mContext = mContext;
		this.recentModelArrayList = recentModelArrayList;
	}

	@Override
	public ViewHolderRecent onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_recent_row, parent, false);
		return new ViewHolderRecent(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolderRecent holder, final int position) {
		// An empty user name makes charAt(0) throw StringIndexOutOfBoundsException, so every name
		// needs at least one character.
		String strBadgeText = Character.toString(recentModelArrayList.get(position).getUser_name().charAt(0));
		holder.txtBadge.setText(strBadgeText);
		// The colour is drawn anew on every bind, so a row scrolled out and back usually gets a
		// different badge colour.
		holder.txtBadge.setBackground(getDrawableBgColor());
		holder.txtUserName.setText(recentModelArrayList.get(position).getUser_name());

		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the position captured when the row was bound, not the holder's current
				// adapter position.
				mListener.onItemClicked(position, recentModelArrayList.get(position));
			}
		});
	}

	@Override
	public int getItemCount() {
		return recentModelArrayList.size();
	}

	public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
		this.mListener = onRecyclerViewItemClickListener;
	}

	/**
	 * Receives both the tapped index and the RecentModel at that index.
	 */
	public interface OnRecyclerViewItemClickListener {
		void onItemClicked(int position, RecentModel recentModel);
	}

	public class ViewHolderRecent extends RecyclerView.ViewHolder {
		private TextView txtBadge, txtUserName;
		private LinearLayout root;

		public ViewHolderRecent(View itemView) {
			super(itemView);

			txtBadge = (TextView) itemView.findViewById(R.id.list_txt_badge);
			txtUserName = (TextView) itemView.findViewById(R.id.list_txt_user_name);
			root = (LinearLayout) itemView.findViewById(R.id.recent_list_root);
		}
	}

	/**
	 * Alpha is fixed at 255 and red, green and blue are each drawn from 0 to 255 inclusive, e.g.
	 * (255, 12, 200, 7).
	 */
	private int generateRandomColor() {
		Random random = new Random();
		return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
	}

	private Drawable getDrawableBgColor() {
		Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.blue_circle);
		// SRC_IN keeps the circle shape of blue_circle and replaces its colour with the random
		// one.
		drawable.setColorFilter(new PorterDuffColorFilter(generateRandomColor(), PorterDuff.Mode.SRC_IN));
		return drawable;
	}
}
