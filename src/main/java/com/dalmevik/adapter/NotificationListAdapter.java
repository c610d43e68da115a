/*
 * Shows notification rows with a title, a message, a date and an optional image loaded by Glide.
 * Stored title and message text is cleaned before display: double quotes are removed, doubled
 * backslashes are collapsed to one, and Java escape sequences are then decoded. Rows are reused
 * when a convertView is passed in.
 */
package com.dalmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmevik.R;
import com.dalmevik.model.NotificationModel;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

public class NotificationListAdapter extends BaseAdapter {

  private Context activity;
  private static LayoutInflater inflater = null;
  private ArrayList<NotificationModel> data;

  public NotificationListAdapter(Context a, ArrayList<NotificationModel> d) {
    activity = a;
    data = d;
    inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public int getCount() {
    return data.size();
  }

  public Object getItem(int position) {
    return position;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {

    View vi = convertView;
    if (convertView == null){
      // Inflated with no parent, so layout attributes on the row's root element are not resolved
      // against the list.
      vi = inflater.inflate(R.layout.frag_notification_list_row, null);
    }
    TextView txtTitle   = (TextView) vi.findViewById(R.id.title);
    ImageView imgListImage       = (ImageView)vi.findViewById(R.id.list_image); // item image
    TextView txtMessage = (TextView) vi.findViewById(R.id.message);
    TextView lblDate    = (TextView) vi.findViewById(R.id.lblDate);

    lblDate.setText(data.get(position).getStr_created_at());

    String str_title       = data.get(position).getStr_title().replace("\"", "");
    String str_message     = data.get(position).getStr_message().replace("\"", "");
    // "\\\\" in source is two backslash characters and "\\" is one; e.g. stored text with two
    // backslashes then n becomes backslash-n, which unescapeJava turns into a newline.
    String finalStr_title  = str_title.replace("\\\\", "\\");
    String finalStr_message= str_message.replace("\\\\", "\\");

    String finalTitle = StringEscapeUtils.unescapeJava(finalStr_title);
    String finalMessage = StringEscapeUtils.unescapeJava(finalStr_message);

    txtTitle.setText(finalTitle);
    txtMessage.setText(finalMessage);

    final String str_notification_image = data.get(position).getStr_notification_image();
    // An empty image string hides the image view; any other value goes to Glide, with the app
    // header logo shown until the image loads.
    if(str_notification_image.length()!=0)
    {
      System.out.print("Url=========================="+str_notification_image);
      Glide.with(activity)
          .load(str_notification_image)
          .placeholder(R.drawable.app_header_logo)
          .into(imgListImage);
      // Visibility is set in both branches because a recycled row may have been hidden or shown
      // for another item.
      imgListImage.setVisibility(View.VISIBLE);
    }
    else
    {
      imgListImage.setVisibility(View.GONE);
    }

    return vi;
  }

}
