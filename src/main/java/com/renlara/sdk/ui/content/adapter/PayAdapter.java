/*
 * Shows payment channels as selectable rows with a name, a channel icon and a check image, and
 * reports taps to a PayChannelSelectCallBack. flag holds the selected index, and getView marks the
 * row whose position equals flag. A tap moves flag to that row, requests a redraw and then passes
 * the position to the callback. Each row's views are found once and kept in a ViewHolder stored as
 * the view tag.
 */
package com.renlara.sdk.ui.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.function.pay.bean.PayChannelBean;

import java.util.List;

/**
 * Description: 充值渠道adapter
 * @description: 充值渠道adapter
 */
public class PayAdapter extends BaseAdapter {

    private final List<PayChannelBean> data;
    private final PayChannelSelectCallBack callBack;
    /**
     * Selected row index. It starts at 0, so the first channel is marked before the user taps
     * anything.
     */
    private int flag = 0;

    public PayAdapter(List<PayChannelBean> data, PayChannelSelectCallBack callBack) {
        this.data = data;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "cg_dialog_pay_item"), null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(!data.isEmpty()) {
            PayChannelBean payChannel = data.get(position);


            if (viewHolder != null) {

                // Only the row at flag gets the selected state. Every other row has it cleared,
                // which matters because recycled views keep their old state.
                viewHolder.select.setSelected(flag == position);
                viewHolder.tv.setText(payChannel.getName());

                // Codes are matched as strings. A code not listed here clears the icon image.
                switch (payChannel.getCode()) {
                case "101":
                case "104":
                    viewHolder.iv.setImageResource(ResourceUtils.getDrawableId("cg_img_pay_wechat"));
                    break;
                case "105":
                case "108":
                    viewHolder.iv.setImageResource(ResourceUtils.getDrawableId("cg_img_pay_alipay"));
                    break;
                case "110":
                    viewHolder.iv.setImageResource(ResourceUtils.getDrawableId("cg_img_pay_sandbox"));
                    break;
                default:
                    viewHolder.iv.setImageDrawable(null);
                    break;
                }

                // A new listener is set on every bind, so a recycled row reports the position it
                // shows now, not the one it was created for. flag is already updated and a redraw
                // requested by the time result() runs.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d("paychannel click");
                        PayAdapter.this.flag = position;
                        PayAdapter.this.notifyDataSetChanged();
                        PayAdapter.this.callBack.result(position);
                    }
                };
                convertView.setOnClickListener(onClickListener);
            }
        }
        return convertView;
    }

    public interface PayChannelSelectCallBack {
        /**
         * 回调
         * @param position list下标
         */
        void result(int position);
    }

    /**
     * Looks up the icon, name and check views by resource name once per inflated row.
     */
    static class ViewHolder {
        ImageView iv;
        TextView tv;
        ImageView select;

        public ViewHolder(View view) {
            this.iv = (ImageView) view.findViewById(ResourceUtils.getId("pay_iv"));
            this.tv = (TextView) view.findViewById(ResourceUtils.getId("pay_way_name"));
            this.select = (ImageView) view.findViewById(ResourceUtils.getId("pay_way_check_iv"));
        }
    }

}
