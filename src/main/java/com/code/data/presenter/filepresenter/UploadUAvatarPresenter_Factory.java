/*
 * Supplies UploadUAvatarPresenter objects to the injection graph. Four collaborators are stored at
 * construction: a member injector, plus providers for the context, the API service and the avatar
 * view. get fetches one value from each provider, constructs the presenter with them, and hands it
 * to the member injector before returning it. create simply forwards its arguments to the
 * constructor.
 */
package com.code.data.presenter.filepresenter;

import android.content.Context;

import com.code.data.api.HttpApiService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UploadUAvatarPresenter_Factory
    implements Factory<UploadUAvatarPresenter> {
  /**
   * Runs on every presenter built by get, after the constructor, so injected fields are filled on
   * an already constructed object.
   */
  private final MembersInjector<UploadUAvatarPresenter> uploadUAvatarPresenterMembersInjector;
  private final Provider<Context> ctxProvider;
  private final Provider<HttpApiService> httpApiServiceProvider;
  private final Provider<UploadUAvatarPresenter.uploadUserAvatarView> uploadUserAvatarViewProvider;

  public UploadUAvatarPresenter_Factory(
      MembersInjector<UploadUAvatarPresenter> uploadUAvatarPresenterMembersInjector,
      Provider<Context> ctxProvider,
      Provider<HttpApiService> httpApiServiceProvider,
      Provider<UploadUAvatarPresenter.uploadUserAvatarView> uploadUserAvatarViewProvider) {
    this.uploadUAvatarPresenterMembersInjector = uploadUAvatarPresenterMembersInjector;
    this.ctxProvider = ctxProvider;
    this.httpApiServiceProvider = httpApiServiceProvider;
    this.uploadUserAvatarViewProvider = uploadUserAvatarViewProvider;
  }

  @Override
  public UploadUAvatarPresenter get() {
    return MembersInjectors.injectMembers(
        uploadUAvatarPresenterMembersInjector,
        new UploadUAvatarPresenter(
            ctxProvider.get(), httpApiServiceProvider.get(), uploadUserAvatarViewProvider.get()));
  }

  /**
   * Static entry point, equivalent to calling the constructor with the same arguments.
   */
  public static Factory<UploadUAvatarPresenter> create(
      MembersInjector<UploadUAvatarPresenter> uploadUAvatarPresenterMembersInjector,
      Provider<Context> ctxProvider,
      Provider<HttpApiService> httpApiServiceProvider,
      Provider<UploadUAvatarPresenter.uploadUserAvatarView> uploadUserAvatarViewProvider) {
    return new UploadUAvatarPresenter_Factory(
        uploadUAvatarPresenterMembersInjector,
        ctxProvider,
        httpApiServiceProvider,
        uploadUserAvatarViewProvider);
  }
}
