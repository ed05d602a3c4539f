/*
 * Keeps an ordered stack of page views for a Host, with only the top page visible in the host's
 * container. Each page is tagged with the index it was created from, so the stack can later be cut
 * back to that index. Forward steps hide the old top and append; back steps remove views, then
 * show and refresh the new top.
 */
package com.renlara.sdk.ui.base.fragmemt;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * SDKFragment 任务栈：栈顶的 fragment 显示在容器里，其余隐藏。tag 为创建时的下标
 */
public class SDKFragmentManager {

    /** 创建 fragment 与查找容器，由持有栈的页面提供 */
    public interface Host {
        ViewGroup getContainer();

        SDKFragment createFragment(int index);
    }

    private final Host host;
    private final List<SDKFragment> task = new ArrayList<>();

    public SDKFragmentManager(Host host) {
        this.host = host;
    }

    /**
     * Scans from the bottom, so if an index was pushed twice, the older page is found.
     */
    public SDKFragment findFragmentByTag(String tag) {
        for (SDKFragment fragment : task) {
            if (tag.equals(fragment.getTag())) {
                return fragment;
            }
        }
        return null;
    }

    public int size() {
        return task.size();
    }

    public SDKFragment current() {
        return task.isEmpty() ? null : task.get(task.size() - 1);
    }

    /** 加入并显示下标为 index 的 fragment */
    public void process(int index) {
        SDKFragment fragment = host.createFragment(index);
        // A null page from the host changes nothing, not even the visible page.
        if (fragment == null) {
            return;
        }
        SDKFragment top = current();
        if (top != null) {
            top.setVisibility(View.GONE);
        }
        fragment.setTag(String.valueOf(index));
        task.add(fragment);
        host.getContainer().addView(fragment);
    }

    /** 回退一层，返回剩余的数量 */
    public int back() {
        // One page or none is never popped; the returned 1 or 0 shows that nothing was removed.
        if (task.size() <= 1) {
            return task.size();
        }
        host.getContainer().removeView(task.remove(task.size() - 1));
        showTop();
        return task.size();
    }

    /** 清除所有 fragment 后显示下标为 index 的 fragment */
    public void clearAndProcess(int index) {
        while (!task.isEmpty()) {
            host.getContainer().removeView(task.remove(task.size() - 1));
        }
        // If createFragment returns null here, the stack is left empty.
        process(index);
    }

    /** 回退到下标为 index 的 fragment，清除它之上的所有 fragment；栈里没有时重新创建 */
    public void clearAndBack(int index) {
        SDKFragment target = findFragmentByTag(String.valueOf(index));
        if (target == null) {
            clearAndProcess(index);
            return;
        }
        while (current() != target) {
            host.getContainer().removeView(task.remove(task.size() - 1));
        }
        showTop();
    }

    private void showTop() {
        SDKFragment top = current();
        top.setVisibility(View.VISIBLE);
        top.onRefresh();
    }
}
