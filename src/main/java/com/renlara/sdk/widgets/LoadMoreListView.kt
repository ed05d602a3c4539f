/*
 * A ListView that asks a listener for the next page when its last row scrolls into view or its
 * footer is tapped. The loading flag blocks repeat requests until updateLoadMoreViewText or
 * setLoadMoreViewTextNoData reports the outcome. hasMore stops further requests after a short page
 * or an empty result.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView

/**
 * 分页列表：滑到底部（或点击底部提示）时回调加载下一页，每页 10 条，不足一页即没有更多
 */
class LoadMoreListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr), AbsListView.OnScrollListener {

    private var onLoadMoreListener: (() -> Unit)? = null
    private var hasMore = true
    private var loading = false
    private val footerView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(0, 20, 0, 20)
    }

    init {
        addFooterView(footerView, null, false)
        footerView.setOnClickListener { loadMore() }
        setOnScrollListener(this)
    }

    fun setmOnLoadMoreListener(listener: () -> Unit) {
        onLoadMoreListener = listener
    }

    fun setLoadMoreViewTextNoData() {
        loading = false
        hasMore = false
        footerView.text = "暂无记录"
    }

    /**
     * A page shorter than PAGE_SIZE is the last one: the footer then shows noMoreText.
     */
    fun updateLoadMoreViewText(page: List<*>, noMoreText: String) {
        loading = false
        // With PAGE_SIZE 10, a page of 10 keeps loading enabled, while a page of 7 ends it.
        hasMore = page.size >= PAGE_SIZE
        footerView.text = if (hasMore) "加载更多" else noMoreText
    }

    private fun loadMore() {
        if (!hasMore || loading) return
        loading = true
        onLoadMoreListener?.invoke()
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // totalItemCount includes the footer, so a count above 1 means at least one data row. With
        // 10 rows plus the footer, first position 5 with 6 visible gives 11, which reaches 11 and
        // triggers a load.
        if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) loadMore()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
