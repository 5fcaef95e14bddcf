/*
 * Dagger module for the anchor info dialog. It hands out the view given to its constructor, and
 * Dagger feeds the resolved view into the presenter provider to build an AnchorInfoPresenterImpl.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.AnchorInfoPresenter;
import com.duanqu.qupai.presenter.impl.AnchorInfoPresenterImpl;
import com.duanqu.qupai.ui.dialog.AnchorInfoView;

import dagger.Module;
import dagger.Provides;

/**
 * 默认该类名就是X+Module ;
 * 提供一些类 作为 Dagger的提供者 ;
 */
@Module
public class AnchorInfoModule {

    private AnchorInfoView mView;

    public AnchorInfoModule(AnchorInfoView appView) {
        this.mView = appView;
    }

    public @Provides
    AnchorInfoView provideAnchorInfoView() {
        return mView;
    }

    public @Provides
    AnchorInfoPresenter provideAnchorInfoPresenter(AnchorInfoView view) {
        // Each call builds a new presenter; the module keeps only the view.
        return new AnchorInfoPresenterImpl(view);
    }
}
