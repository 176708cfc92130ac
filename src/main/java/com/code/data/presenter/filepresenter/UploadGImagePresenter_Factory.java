/*
 * Builds UploadGImagePresenter instances for dependency injection. The constructor holds one
 * member injector and three providers. get asks each provider for a value and passes them to the
 * presenter constructor in the order context, service, view. It then runs the member injector on
 * the new object and returns it. create is a static shortcut to the constructor.
 */
package com.code.data.presenter.filepresenter;

import android.content.Context;

import com.code.data.api.HttpApiService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UploadGImagePresenter_Factory implements Factory<UploadGImagePresenter> {
  /**
   * Applied after construction, so any field or method injection on the presenter happens once the
   * constructor has run.
   */
  private final MembersInjector<UploadGImagePresenter> uploadGImagePresenterMembersInjector;
  private final Provider<Context> ctxProvider;
  private final Provider<HttpApiService> httpApiServiceProvider;
  private final Provider<UploadGImagePresenter.uploadGroupImageView> uploadGroupImageViewProvider;

  public UploadGImagePresenter_Factory(
      MembersInjector<UploadGImagePresenter> uploadGImagePresenterMembersInjector,
      Provider<Context> ctxProvider,
      Provider<HttpApiService> httpApiServiceProvider,
      Provider<UploadGImagePresenter.uploadGroupImageView> uploadGroupImageViewProvider) {
    this.uploadGImagePresenterMembersInjector = uploadGImagePresenterMembersInjector;
    this.ctxProvider = ctxProvider;
    this.httpApiServiceProvider = httpApiServiceProvider;
    this.uploadGroupImageViewProvider = uploadGroupImageViewProvider;
  }

  @Override
  public UploadGImagePresenter get() {
    return MembersInjectors.injectMembers(
        uploadGImagePresenterMembersInjector,
        new UploadGImagePresenter(
            ctxProvider.get(), httpApiServiceProvider.get(), uploadGroupImageViewProvider.get()));
  }

  /**
   * Takes the same four arguments in the same order as the constructor and wraps them in a new
   * factory.
   */
  public static Factory<UploadGImagePresenter> create(
      MembersInjector<UploadGImagePresenter> uploadGImagePresenterMembersInjector,
      Provider<Context> ctxProvider,
      Provider<HttpApiService> httpApiServiceProvider,
      Provider<UploadGImagePresenter.uploadGroupImageView> uploadGroupImageViewProvider) {
    return new UploadGImagePresenter_Factory(
        uploadGImagePresenterMembersInjector,
        ctxProvider,
        httpApiServiceProvider,
        uploadGroupImageViewProvider);
  }
}
