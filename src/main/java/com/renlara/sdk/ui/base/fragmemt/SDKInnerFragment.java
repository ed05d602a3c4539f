/*
 * An SDKFragment that hosts its own nested page stack inside one of its views. It is the Host of a
 * private SDKFragmentManager, built on first use. Its overridden navigation methods send forward,
 * back and clear steps to that inner stack rather than the outer one.
 */
package com.renlara.sdk.ui.base.fragmemt;

import android.view.ViewGroup;

import com.renlara.sdk.ui.base.SDKFragmentDialogContent;

/**
 * 内部还有自己的 fragment 任务栈的 SDKFragment：前进、回退都作用于自己的栈
 */
public abstract class SDKInnerFragment extends SDKFragment implements SDKFragmentManager.Host {

    private SDKFragmentManager fragmentManager;

    public SDKInnerFragment(SDKFragmentDialogContent content) {
        super(content);
    }

    public abstract int fragmentLayout();

    public abstract SDKFragment createFragment(int index);

    @Override
    public ViewGroup getContainer() {
        // Searched only within this fragment's own view tree.
        return findViewById(fragmentLayout());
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

    @Override
    public void processFragment(int index) {
        getFragmentManager().process(index);
    }

    @Override
    public int backFragment() {
        return getFragmentManager().back();
    }

    @Override
    public void clearTaskAndProcee(int index) {
        getFragmentManager().clearAndProcess(index);
    }

    @Override
    public void clearTaskAndback(int index) {
        getFragmentManager().clearAndBack(index);
    }
}
