/*
 * Puts a stack of SDKFragment pages inside a dialog's content view. As the Host of an
 * SDKFragmentManager, it supplies the container (the view whose id fragmentLayout() returns) and
 * builds pages through createFragment(index). Each navigation method here forwards to that
 * manager.
 */
package com.renlara.sdk.ui.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.renlara.sdk.ui.base.fragmemt.SDKFragment;
import com.renlara.sdk.ui.base.fragmemt.SDKFragmentManager;

/**
 * 承载 SDKFragment 任务栈的弹窗内容：fragmentLayout() 是容器 id，createFragment(index) 创建各页
 */
public abstract class SDKFragmentDialogContent extends SDKDialogContent implements SDKFragmentManager.Host {

    /**
     * Built on first use: the base constructor runs createView and initView before the fields of
     * this class are set.
     */
    private SDKFragmentManager fragmentManager;

    public SDKFragmentDialogContent(Activity activity) {
        super(activity);
    }

    public abstract int fragmentLayout();

    public abstract SDKFragment createFragment(int index);

    @Override
    public ViewGroup getContainer() {
        // Looked up in the dialog's view on every call, so it only works once that view exists.
        return getView().findViewById(fragmentLayout());
    }

    public SDKFragmentManager getFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new SDKFragmentManager(this);
        }
        return fragmentManager;
    }

    public int getTaskSize() {
        return getFragmentManager().size();
    }

    public SDKFragment getCurrentFragment() {
        return getFragmentManager().current();
    }

    /** 标题变化，有标题栏的页面重写 */
    public void changeTitleName(String titleName) {
    }

    public void proceeFragment(int index) {
        getFragmentManager().process(index);
    }

    /**
     * Returns the page count after the step; a single last page is never removed.
     */
    public int backFragment() {
        return getFragmentManager().back();
    }

    public void clearTaskAndProcess(int index) {
        getFragmentManager().clearAndProcess(index);
    }

    public void clearTaskAndBack(int index) {
        getFragmentManager().clearAndBack(index);
    }
}
