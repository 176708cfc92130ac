package com.code.popchat.dagger.module;

import com.code.data.presenter.filepresenter.UploadUAvatarPresenter;
import com.code.popchat.annotation;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the profile screen, set before the component is built, as the view of its
 * UploadUAvatarPresenter.
 */
@Module
public class ModifyNickNameModule {

    private UploadUAvatarPresenter.uploadUserAvatarView mView5;

    public void setmView5(UploadUAvatarPresenter.uploadUserAvatarView mView5) {
        this.mView5 = mView5;
    }

    @Provides
    @annotation.ActivityScope
    UploadUAvatarPresenter.uploadUserAvatarView getmView5() {
        return mView5;
    }
}
