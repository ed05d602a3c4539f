/*
 * Adapts a list of NoticeBean items into the left-hand title column of a notice screen. It
 * highlights one selected row and tracks which rows have ever been selected. setSelect updates the
 * highlighted index, appends it to selectedPositions and refreshes the list, and getView reads
 * both to style each row. getItem returns the position itself, not the bean.
 */
package com.renlara.sdk.ui.content.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.function.notice.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 公告list左侧适配器
 * @description: 公告list左侧适配器
 */
public class NoticeLeftAdapter extends BaseAdapter {

	private final Context context;
	private final List<NoticeBean> list;
	/**
	 * Index of the highlighted row. It starts at 0, so the first notice is highlighted before any
	 * setSelect call.
	 */
	public int select = 0;
	/**
	 * Positions passed to setSelect, in call order; they are read only to hide the hot logo.
	 */
	private final List<Integer> selectedPositions = new ArrayList<>();

	public void setSelect(int select) {
		this.select = select;
		// Every call appends, even for a position already recorded, so the list grows by one entry
		// per call.
		selectedPositions.add(select);

		notifyDataSetChanged();
	}

	public int getSelect() {
		return select;
	}

	public NoticeLeftAdapter(Context context, List<NoticeBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"cg_adapter_notice_item"), null);
			vh.textName = (TextView) convertView.findViewById(ResourceUtils.getId(context,"txt_name"));
			vh.textArrow = (TextView) convertView.findViewById(ResourceUtils.getId(context,"txt_arrow"));
			vh.hotImage = (ImageView) convertView.findViewById(ResourceUtils.getId(context,"iv_hot_logo"));
			vh.channelItemLay = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(context,"channel_item_lay"));
			convertView.setTag(vh);
		}
		// The holder is read back from the tag on both paths, so a newly inflated row uses the
		// holder set just above.
		vh = (ViewHolder) convertView.getTag();
		if (list != null && !list.isEmpty()) {
			NoticeBean bean = list.get(position);
			vh.textName.setText(bean.getSimpleTitle());

			// Example: after setSelect(2) then setSelect(0), row 0 gets white bold text, the
			// visible arrow and the green background, while rows 0 and 2 both hide the hot logo.
			if (select == position) {
				vh.textName.setTextColor(Color.rgb(255, 255, 255));
				vh.textArrow.setTextColor(Color.rgb(255, 255, 255));
				vh.textArrow.setVisibility(View.VISIBLE);
				vh.textName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				vh.channelItemLay.setBackgroundColor(Color.rgb(82, 158, 31));
			} else {
				vh.textName.setTextColor(Color.rgb(82, 158, 31));
				vh.textArrow.setVisibility(View.GONE);
				vh.textName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				vh.channelItemLay.setBackgroundColor(Color.rgb(242, 242, 242));
			}

			// The hot logo is shown, then hidden for any position that has ever been passed to
			// setSelect().
			vh.hotImage.setVisibility(View.VISIBLE);
			for (int i = 0; i < selectedPositions.size(); i++) {
				if (selectedPositions.get(i).intValue() == position) {
					LogUtils.d("hotImage gone ");
					vh.hotImage.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView textName;
		TextView textArrow;
		RelativeLayout channelItemLay;
		ImageView hotImage;
	}

}
