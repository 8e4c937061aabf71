/*
 * Builds rows for a list of order messages. Each row's icon and summary text depend on which media
 * fields the entry holds, a status label is coloured by status code, and the add time is formatted
 * through GetTimeUtil. The list is kept by reference and read by position on each getView call.
 * Because a row is inflated fresh every time, no earlier row's icon or label state carries over.
 */
package com.dc.june.dc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.june.ac.entity.XiaoXi;
import com.dc.june.app.utils.GetTimeUtil;
import com.fphs.tiaoqinghuishou_sell.R;

import java.util.ArrayList;
import java.util.List;

public class XiaoXiAdapter extends BaseAdapter {
	private List<XiaoXi> list = new ArrayList<XiaoXi>();
	private Context context;

	public XiaoXiAdapter(List<XiaoXi> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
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
					R.layout.adapter_xiaoxiitem, null);
			holder.textView = (TextView) convertView.findViewById(R.id.context);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.listicon);
			holder.textViewstatus = (TextView) convertView
					.findViewById(R.id.status);
			holder.item_time = (TextView) convertView
					.findViewById(R.id.item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Absent fields arrive as the text "null", so each check compares against that string. A
		// voice value takes priority. Next, three "null" attachments mean a text-only entry.
		// Anything else is marked as an image.
		if (!list.get(position).getYuying().equals("null")) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageResource(R.drawable.list_yuyinicon);
			holder.textView.setText("点击收听:【语音】");
		} else if (list.get(position).getAttach().equals("null")
				&& list.get(position).getAttach2().equals("null")
				&& list.get(position).getAttach3().equals("null")) {
			holder.imageView.setVisibility(View.GONE);
			// Both sub-branches end with the icon visible and set to the text icon, so the GONE
			// above never lasts. Only the summary text differs between them.
			if (!list.get(position).getDescription().equals("")) {
				holder.textView.setText("点击查看:"
						+ list.get(position).getDescription());
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(R.drawable.zi);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(R.drawable.zi);
				if (!list.get(position).getWuzhong().equals("")) {
					// Semicolon-separated items are shown slash-separated inside brackets, so
					// "a;b" becomes 【a/b】.
					holder.textView.setText("点击查看:【"
							+ list.get(position).getWuzhong()
									.replace(";", "/") + "】");
				} else {
					holder.textView.setText("点击查看:");
				}
			}
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageResource(R.drawable.list_tupianicon);
			holder.textView.setText("点击查看:【图片】");
		}

		// A non-empty ytime replaces whichever icon was chosen above but keeps that branch's text
		// and visibility.
		if (!list.get(position).getYtime().equals("")) {
			holder.imageView.setImageResource(R.drawable.yue);
		}

		// status 1待抢单，2已抢单，3已关闭,4已支付，5已完成，6已关闭
		if (list.get(position).getStatus().equals("1")) {
			holder.textViewstatus.setText("待抢单");
			holder.textViewstatus.setTextColor(Color.rgb(255, 0, 0));
		}

		if (list.get(position).getStatus().equals("2")) {
			holder.textViewstatus.setText("已抢单");
			holder.textViewstatus.setTextColor(Color.rgb(0, 176, 80));
		}
		if (list.get(position).getStatus().equals("3")) {
			holder.textViewstatus.setText("已关闭");
			holder.textViewstatus.setTextColor(Color.rgb(199, 199, 199));
		}

		if (list.get(position).getStatus().equals("4")) {
			holder.textViewstatus.setText("已支付");
			holder.textViewstatus.setTextColor(Color.rgb(0, 112, 192));
		}

		if (list.get(position).getStatus().equals("5")) {
			holder.textViewstatus.setText("已完成");
			holder.textViewstatus.setTextColor(Color.rgb(70, 201, 121));
		}

		if (list.get(position).getStatus().equals("6")) {
			holder.textViewstatus.setText("已关闭");
			holder.textViewstatus.setTextColor(Color.rgb(199, 199, 199));
		}

		// addtime must parse as a long, or NumberFormatException is thrown. Turning it into
		// display text is left to GetTimeUtil.longToString2.
		holder.item_time.setText(GetTimeUtil.longToString2(Long
				.parseLong(list.get(position).getAddtime())));
		return convertView;

	}

	class Holder {
		TextView textView;
		ImageView imageView;
		TextView textViewstatus;
		TextView item_time;
	}
}
