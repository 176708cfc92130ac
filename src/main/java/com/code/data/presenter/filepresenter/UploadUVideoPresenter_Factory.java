/*
 * Produces UploadUVideoPresenter objects for dependency injection. It holds a member injector and
 * three providers. get calls the providers for the context, the API service and the video view,
 * and constructs the presenter with them in that argument order. It then applies the member
 * injector and returns the same object. create is a static wrapper around the constructor.
 */
package com.code.data.presenter.filepresenter;

import android.content.Context;

import com.code.data.api.HttpApiService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UploadUVideoPresenter_Factory implements Factory<UploadUVideoPresenter> {
  /**
   * Called by get on each newly constructed presenter before it is handed out.
   */
  private final MembersInjector<UploadUVideoPresenter> uploadUVideoPresenterMembersInjector;
  private final Provider<Context> ctxProvider;
  private final Provider<HttpApiService> httpApiServiceProvider;
  private final Provider<UploadUVideoPresenter.uploadUserVideoView> uploadUserVideoViewProvider;

  public UploadUVideoPresenter_Factory(
      MembersInjector<UploadUVideoPresenter> uploadUVideoPresenterMembersInjector,
      Provider<Context> ctxProvider,
      Provider<HttpApiService> httpApiServiceProvider,
      Provider<UploadUVideoPresenter.uploadUserVideoView> uploadUserVideoViewProvider) {
    this.uploadUVideoPresenterMembersInjector = uploadUVideoPresenterMembersInjector;
    this.ctxProvider = ctxProvider;
    this.httpApiServiceProvider = httpApiServiceProvider;
    this.uploadUserVideoViewProvider = uploadUserVideoViewProvider;
  }

  @Override
  public UploadUVideoPresenter get() {
    return MembersInjectors.injectMembers(
        uploadUVideoPresenterMembersInjector,
        new UploadUVideoPresenter(
            ctxProvider.get(), httpApiServiceProvider.get(), uploadUserVideoViewProvider.get()));
  }

  /**
   * Equivalent to the constructor, with the arguments in the same order.
   */
  public static Factory<UploadUVideoPresenter> create(
      MembersInjector<UploadUVideoPresenter> uploadUVideoPresenterMembersInjector,
      Provider<Context> ctxProvider,
      Provider<HttpApiService> httpApiServiceProvider,
      Provider<UploadUVideoPresenter.uploadUserVideoView> uploadUserVideoViewProvider) {
    return new UploadUVideoPresenter_Factory(
        uploadUVideoPresenterMembersInjector,
        ctxProvider,
        httpApiServiceProvider,
        uploadUserVideoViewProvider);
  }
}
