/*
 * Sets ReportGroupActivity's uploadGImagePresenter field from a Provider in one of two ways.
 * injectMembers rejects a null activity, while the static injectUploadGImagePresenter does the
 * same assignment with no null check.
 */
package com.code.popchat.activity;

import com.code.data.presenter.filepresenter.UploadGImagePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportGroupActivity_MembersInjector implements MembersInjector<ReportGroupActivity> {
  private final Provider<UploadGImagePresenter> uploadGImagePresenterProvider;

  public ReportGroupActivity_MembersInjector(
      Provider<UploadGImagePresenter> uploadGImagePresenterProvider) {
    this.uploadGImagePresenterProvider = uploadGImagePresenterProvider;
  }

  public static MembersInjector<ReportGroupActivity> create(
      Provider<UploadGImagePresenter> uploadGImagePresenterProvider) {
    return new ReportGroupActivity_MembersInjector(uploadGImagePresenterProvider);
  }

  @Override
  public void injectMembers(ReportGroupActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Takes a presenter from the provider on each call; whether that is a new instance depends on
    // how the provider is bound.
    instance.uploadGImagePresenter = uploadGImagePresenterProvider.get();
  }

  public static void injectUploadGImagePresenter(ReportGroupActivity instance,
      Provider<UploadGImagePresenter> uploadGImagePresenterProvider) {
    instance.uploadGImagePresenter = uploadGImagePresenterProvider.get();
  }
}
