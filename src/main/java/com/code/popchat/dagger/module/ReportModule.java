package com.code.popchat.dagger.module;

import com.code.data.presenter.filepresenter.UploadGImagePresenter;
import com.code.popchat.annotation;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the report screen, set before the component is built, as the view of its
 * UploadGImagePresenter.
 */
@Module
public class ReportModule {

    private UploadGImagePresenter.uploadGroupImageView mView1;

    public void setmView1(UploadGImagePresenter.uploadGroupImageView mView1) {
        this.mView1 = mView1;
    }

    @Provides
    @annotation.ActivityScope
    UploadGImagePresenter.uploadGroupImageView getmView1() {
        return mView1;
    }
}
