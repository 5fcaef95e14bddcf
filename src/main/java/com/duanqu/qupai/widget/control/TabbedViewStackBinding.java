package com.duanqu.qupai.widget.control;

/**
 * Shows the view stack entry of the checked tab.
 */
public class TabbedViewStackBinding implements TabGroup.OnCheckedChangeListener {

    private ViewStack mViewStack;

    public void setViewStack(ViewStack viewStack) {
        mViewStack = viewStack;
    }

    public ViewStack getViewStack() {
        return mViewStack;
    }

    @Override
    public void onCheckedChanged(TabGroup group, int checkedIndex) {
        if (mViewStack != null) {
            mViewStack.setActiveIndex(checkedIndex);
        }
    }
}
