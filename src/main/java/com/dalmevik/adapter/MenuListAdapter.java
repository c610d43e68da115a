/*
 * Builds the navigation drawer rows, each a title from mTitle and an icon from mIcon at the same
 * index. getView ignores convertView and inflates item_drawerlist anew on every call, which is why
 * the ViewHolder lint warning is suppressed. The row count comes from the title array alone, so
 * mIcon needs at least as many entries as mTitle.
 */
package com.dalmevik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevik.R;

public class MenuListAdapter extends BaseAdapter {
    Context context;
    int[] mIcon;
    String[] mTitle;
    String[] mSubTitle;
    String head_photo_url;
    LayoutInflater inflater;
 
    public MenuListAdapter(Context context, String[] title ,int[] icon,String head_photo_url) { 	 
        this.context = context;
        this.mTitle = title;
        this.mIcon = icon;
        this.head_photo_url = head_photo_url;
	}
 
    @Override
    public int getCount() {
        return mTitle.length;
    }
 
    @Override
    public Object getItem(int position) {
        return mTitle[position];
    }
 
    @Override
    public long getItemId(int position) {
    	  return position;
    }
    
    @SuppressLint("ViewHolder")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declare Variables
        TextView title;
        ImageView icon;
         
        // Each call on an SDK above 8 replaces the calling thread's StrictMode policy with one
        // that permits all operations.
        if (Build.VERSION.SDK_INT > 8)
            {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            }
        
        // The inflater is fetched again on each call and kept in the field.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        View itemView = inflater.inflate(R.layout.item_drawerlist, parent, false);

        // Locate the TextView in the row layout
        title = (TextView) itemView.findViewById(R.id.title);
        // Locate the ImageView in the row layout
        icon = (ImageView) itemView.findViewById(R.id.icon);
         
        // Position 0 and every later position receive the same title colour, text and icon.
        if(position==0) {
        	title.setTextColor(context.getResources().getColor(R.color.fontcolorbutton));
        	title.setText(mTitle[position]);
        	icon.setImageResource(mIcon[position]);
        } else if (position<=mTitle.length && position!=0) { 
        	title.setTextColor(context.getResources().getColor(R.color.fontcolorbutton));
        	title.setText(mTitle[position]);
        	icon.setImageResource(mIcon[position]);
        }
 
        return itemView;
    }
}
