/*
 * Supplies rows for a list of platform messages. Each row is inflated from the item layout and
 * filled with the entry's content and its time, formatted as month-day hour:minute. The list
 * passed in is kept by reference and read by position on every getView call.
 */
package com.dc.june.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.june.ac.entity.PingTaiXiaoXi;
import com.fphs.tiaoqinghuishou_sell.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PingTaiXiaoXiAdapter extends BaseAdapter {
	private List<PingTaiXiaoXi> list = new ArrayList<PingTaiXiaoXi>();
	private Context context;

	public PingTaiXiaoXiAdapter(Context context, List<PingTaiXiaoXi> list) {

		this.context = context;
		this.list = list;

	}

	public int getCount() {

		// A null list and an empty list both report zero rows, so the list view requests no rows
		// from getView.
		return list == null || list.size() == 0 ? 0 : list.size();

	}

	public Object getItem(int position) {

		return null;

	}

	public long getItemId(int position) {

		return 0;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// a fresh row view is inflated every time
		if (true) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_pingtaixiaoxiitem, null);
			holder.textView = (TextView) convertView.findViewById(R.id.context);
			holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			holder.item_time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.textView = (TextView) convertView.findViewById(R.id.context);
		holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
		holder.item_time = (TextView) convertView.findViewById(R.id.time);
		
		holder.textView.setText(list.get(position).getContent());
		// The stored time is read as seconds and multiplied by 1000 to get Date's milliseconds, so
		// "60" becomes 60000. A non-numeric string throws NumberFormatException.
		Date d = new Date(Long.parseLong(list.get(position).getTime())*1000);
		// A new formatter is built for each row and uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		
		holder.item_time.setText(sdf.format(d));

		return convertView;

	}

	class Holder {
		TextView textView;
		ImageView imageView;
		TextView item_time;
	}
}
