/*
 * Creates UploadUImagePresenter objects when injection asks for one. It keeps a member injector
 * plus providers for Context, HttpApiService and the user image view. get pulls a value from each
 * provider, builds the presenter with them, and returns it once the member injector has processed
 * it. create wraps the four arguments in a new factory.
 */
package com.code.data.presenter.filepresenter;

import android.content.Context;

import com.code.data.api.HttpApiService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UploadUImagePresenter_Factory implements Factory<UploadUImagePresenter> {
  /**
   * Processes the presenter only after construction, so it can rely on the fields the constructor
   * sets being in place.
   */
  private final MembersInjector<UploadUImagePresenter> uploadUImagePresenterMembersInjector;
  private final Provider<Context> ctxProvider;
  private final Provider<HttpApiService> httpApiServiceProvider;
  private final Provider<UploadUImagePresenter.uploadUserImageView> uploadUserImageViewProvider;

  public UploadUImagePresenter_Factory(
      MembersInjector<UploadUImagePresenter> uploadUImagePresenterMembersInjector,
      Provider<Context> ctxProvider,
      Provider<HttpApiService> httpApiServiceProvider,
      Provider<UploadUImagePresenter.uploadUserImageView> uploadUserImageViewProvider) {
    this.uploadUImagePresenterMembersInjector = uploadUImagePresenterMembersInjector;
    this.ctxProvider = ctxProvider;
    this.httpApiServiceProvider = httpApiServiceProvider;
    this.uploadUserImageViewProvider = uploadUserImageViewProvider;
  }

  @Override
  public UploadUImagePresenter get() {
    return MembersInjectors.injectMembers(
        uploadUImagePresenterMembersInjector,
        new UploadUImagePresenter(
            ctxProvider.get(), httpApiServiceProvider.get(), uploadUserImageViewProvider.get()));
  }

  /**
   * Same argument list and order as the constructor.
   */
  public static Factory<UploadUImagePresenter> create(
      MembersInjector<UploadUImagePresenter> uploadUImagePresenterMembersInjector,
      Provider<Context> ctxProvider,
      Provider<HttpApiService> httpApiServiceProvider,
      Provider<UploadUImagePresenter.uploadUserImageView> uploadUserImageViewProvider) {
    return new UploadUImagePresenter_Factory(
        uploadUImagePresenterMembersInjector,
        ctxProvider,
        httpApiServiceProvider,
        uploadUserImageViewProvider);
  }
}
