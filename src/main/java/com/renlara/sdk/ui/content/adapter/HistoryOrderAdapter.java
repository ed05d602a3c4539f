/*
 * Binds a list of recharge Order records to list rows, one row per order. getView inflates the row
 * layout once per recycled view and caches its five TextViews in a ViewHolder stored as the view
 * tag. It then fills in amount with currency, payment channel, transaction id, client time and a
 * coloured status text. A null or empty list yields a count of zero, so no rows are requested.
 */
package com.renlara.sdk.ui.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.function.pay.bean.Order;
import com.renlara.sdk.utils.Util;

import java.util.List;

/**
 * Description: 充值历史订单adapter
 * @description: 充值历史订单adapter
 */
public class HistoryOrderAdapter extends BaseAdapter {

    private final List<Order> mRechargeHistories;
    private final LayoutInflater mInflater;

    public HistoryOrderAdapter(Context mContext, List<Order> mRechargeHistories) {
        this.mRechargeHistories = mRechargeHistories;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of calling size() on
        // null.
        if(mRechargeHistories == null || mRechargeHistories.isEmpty()) {
            return 0;
        }

        return mRechargeHistories.size();
    }

    @Override
    public Object getItem(int i) {
        if(mRechargeHistories == null || mRechargeHistories.isEmpty()) {
            return null;
        }
        return mRechargeHistories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if(view == null) {
            viewHolder = new ViewHolder();
            // Layout and view ids are resolved by name through ResourceUtils. Inflating with a
            // null parent means the root layout parameters from the row XML are not applied.
            view = mInflater.inflate(ResourceUtils.getLayoutId("cg_fragment_history_order_item"), null);

            viewHolder.amountTv = (TextView) view.findViewById(ResourceUtils.getId("txt_charge_num"));
            viewHolder.chargingTypeTv = (TextView) view.findViewById(ResourceUtils.getId("txt_charge_way"));
            viewHolder.orderTv = (TextView) view.findViewById(ResourceUtils.getId("txt_order_num"));
            viewHolder.statusTv = (TextView) view.findViewById(ResourceUtils.getId("txt_order_status"));
            viewHolder.clientDateTv = (TextView) view.findViewById(ResourceUtils.getId("txt_recharge_time"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if(mRechargeHistories != null && !mRechargeHistories.isEmpty()) {

            Order bean = mRechargeHistories.get(i);
            // Amount and currency are joined without a separator: amount "6" with currency "CNY"
            // shows "6CNY". An empty amount shows "0", and an empty currency adds nothing.
            StringBuilder buffer = new StringBuilder();
            if (!Util.isEmpty(bean.getAmount())) {
                buffer.append(bean.getAmount());
            } else {
                buffer.append("0");
            }

            if (!Util.isEmpty(bean.getCurrency())) {
                buffer.append(bean.getCurrency());
            } else {
                buffer.append("");
            }

            viewHolder.amountTv.setText(buffer.toString());
            // Type codes 101 and 104 get the txt_pay_way_wechat label and 105 and 108 get
            // txt_pay_way_alipay. Any other code, such as 110, falls to txt_pay_way_other.
            if(bean.getType() == 101 || bean.getType() == 104 ) {
                viewHolder.chargingTypeTv.setText(ResourceUtils.getString("txt_pay_way_wechat"));
            } else if(bean.getType() == 105 || bean.getType() == 108) {
                viewHolder.chargingTypeTv.setText(ResourceUtils.getString("txt_pay_way_alipay"));
            }else {
                viewHolder.chargingTypeTv.setText(ResourceUtils.getString("txt_pay_way_other"));
            }

            viewHolder.orderTv.setText(bean.getTransactionId());
            viewHolder.clientDateTv.setText(bean.getClientTime());
            // Status 200 colours the text green, 300 yellow and any other value red. The text
            // comes from the string resource named net_error_ plus the status, so status 300 reads
            // the net_error_300 string.
            if (200 == bean.getStatus()) {
            	viewHolder.statusTv.setTextColor(Util.getColor(ResourceUtils.getColorId("cg_color_green")));
            } else if (300 == bean.getStatus()){
            	viewHolder.statusTv.setTextColor(Util.getColor(ResourceUtils.getColorId("cg_color_yellow")));
            } else {
            	viewHolder.statusTv.setTextColor(Util.getColor(ResourceUtils.getColorId("cg_color_red")));
            }
            viewHolder.statusTv.setText(ResourceUtils.getString("net_error_"+bean.getStatus()));
        }
        return view;
    }


    public static final class ViewHolder {
        TextView amountTv;
        TextView chargingTypeTv;
        TextView orderTv;
        TextView statusTv;
        TextView clientDateTv;
    }
}
