/*
 * Shows a list of strings with one text view per row, and recycles rows through a Holder stored as
 * the view tag.
 */
package com.dc.june.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fphs.tiaoqinghuishou_sell.R;

import java.util.List;

/**
 * 选择小区或地址的列表，一行一条
 */
public class XuanZeAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	/**
	 * The list is kept by reference; after it is changed, notifyDataSetChanged makes the rows
	 * follow.
	 */
	public XuanZeAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Row ids are the positions, so they shift when items are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_xuanze, null);
			holder.textView = (TextView) convertView.findViewById(R.id.xuanze_text);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its Holder, so the view lookup is not repeated.
			holder = (Holder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		return convertView;
	}

	class Holder {
		TextView textView;
	}
}
