/*
 * A drop-down list of saved accounts, shown as wide as its anchor view. Rows read the data list
 * live. Item taps go straight to itemClick. Each row's delete button calls onDelete with the row
 * position and the same list, then either dismisses the popup or redraws the rows.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.UserInfo

/**
 * 已保存账号的下拉列表：点击一项选中，点击删除按钮删除
 */
class SpinnerPopWindow(
    context: Context,
    private val data: ArrayList<UserInfo>,
    itemClick: (AdapterView<*>?, View?, Int, Long) -> Unit,
    private val onDelete: (Int, ArrayList<UserInfo>?) -> Unit
) : PopupWindow(context) {

    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int = data.size

        override fun getItem(position: Int): Any = data[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context)
                .inflate(ResourceUtils.getLayoutId(parent.context, "cg_pop_select_phone_item"), parent, false)
            view.findViewById<TextView>(ResourceUtils.getId(parent.context, "account_textview")).text =
                data[position].userName
            // The listener is set again on every bind, so a recycled row deletes its current
            // position. The emptiness check runs after onDelete, so the popup closes only if the
            // callback emptied this same list.
            view.findViewById<View>(ResourceUtils.getId(parent.context, "delete_account_rl")).setOnClickListener {
                onDelete(position, data)
                if (data.isEmpty()) dismiss() else notifyDataSetChanged()
            }
            return view
        }
    }

    init {
        val view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "cg_pop_select_phone"), null)
        val listView = view.findViewById<ListView>(ResourceUtils.getId(context, "select_list_view"))
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, itemView, position, id -> itemClick(parent, itemView, position, id) }
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
    }

    override fun showAsDropDown(anchor: View) {
        // The width follows the anchor at each show, and the rows are refreshed so that changes
        // made to the list since the last show appear.
        width = anchor.width
        adapter.notifyDataSetChanged()
        super.showAsDropDown(anchor)
    }
}
