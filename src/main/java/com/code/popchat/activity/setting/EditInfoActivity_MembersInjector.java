/*
 * Supplies EditInfoActivity with its UploadUAvatarPresenter. The injector keeps a Provider and, on
 * each injectMembers call, asks it for a presenter and writes the result into the activity's
 * field. The static create and injectUploadUAvatarPresenter methods let callers build the
 * injector, or set the field straight from any Provider.
 */
package com.code.popchat.activity.setting;

import com.code.data.presenter.filepresenter.UploadUAvatarPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditInfoActivity_MembersInjector implements MembersInjector<EditInfoActivity> {
  private final Provider<UploadUAvatarPresenter> uploadUAvatarPresenterProvider;

  public EditInfoActivity_MembersInjector(
      Provider<UploadUAvatarPresenter> uploadUAvatarPresenterProvider) {
    this.uploadUAvatarPresenterProvider = uploadUAvatarPresenterProvider;
  }

  public static MembersInjector<EditInfoActivity> create(
      Provider<UploadUAvatarPresenter> uploadUAvatarPresenterProvider) {
    return new EditInfoActivity_MembersInjector(uploadUAvatarPresenterProvider);
  }

  @Override
  public void injectMembers(EditInfoActivity instance) {
    // A null activity fails here with a clear message, before the Provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.uploadUAvatarPresenter = uploadUAvatarPresenterProvider.get();
  }

  public static void injectUploadUAvatarPresenter(EditInfoActivity instance,
      Provider<UploadUAvatarPresenter> uploadUAvatarPresenterProvider) {
    // Unlike injectMembers, this has no null check, so a null instance fails only at the field
    // write.
    instance.uploadUAvatarPresenter = uploadUAvatarPresenterProvider.get();
  }
}
