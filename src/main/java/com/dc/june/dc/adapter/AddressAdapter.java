/*
 * Turns a list of AddressEntity into rows and reuses recycled rows through a Holder kept as the
 * view tag, so the three views are looked up once per row.
 */
package com.dc.june.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dc.june.ac.entity.AddressEntity;
import com.fphs.tiaoqinghuishou_sell.R;

import java.util.List;

/**
 * 常用地址列表，flag 为"true"的一行显示"默认"
 */
public class AddressAdapter extends BaseAdapter {
	private List<AddressEntity> list;
	private Context context;

	/**
	 * The list is kept by reference, so changes made to it show after notifyDataSetChanged.
	 */
	public AddressAdapter(List<AddressEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent means the layout parameters on the row's root in the
			// XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_address, null);
			holder.content = (TextView) convertView.findViewById(R.id.address_content);
			holder.content2 = (TextView) convertView.findViewById(R.id.address_content2);
			holder.moren = (TextView) convertView.findViewById(R.id.address_moren);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AddressEntity entity = list.get(position);
		holder.content.setText(entity.getContent());
		holder.content2.setText(entity.getContent2());
		// Only the exact text "true" shows the mark; null, "false" or "TRUE" hide it with GONE,
		// which also frees its space.
		holder.moren.setVisibility("true".equals(entity.getFlag()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class Holder {
		TextView content;
		TextView content2;
		TextView moren;
	}
}
