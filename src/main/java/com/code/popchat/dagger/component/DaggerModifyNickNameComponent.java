/*
 * Generated Dagger implementation of ModifyNickNameComponent. The Builder collects the required
 * AppComponent and a ModifyNickNameModule, creating a default module when none is given.
 * initialize wires the providers once: Context and HttpApiService are fetched from AppComponent on
 * each request, and the module's view is cached. These three feed the UploadUAvatarPresenter
 * factory, whose provider the EditInfoActivity injector uses, while ModifyNickNameActivity
 * receives no injection.
 */
package com.code.popchat.dagger.component;

import android.content.Context;

import com.code.data.api.HttpApiService;
import com.code.data.presenter.filepresenter.UploadUAvatarPresenter;
import com.code.data.presenter.filepresenter.UploadUAvatarPresenter_Factory;
import com.code.popchat.activity.setting.EditInfoActivity;
import com.code.popchat.activity.setting.EditInfoActivity_MembersInjector;
import com.code.popchat.activity.setting.ModifyNickNameActivity;
import com.code.popchat.dagger.module.ModifyNickNameModule;
import com.code.popchat.dagger.module.ModifyNickNameModule_GetmView5Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerModifyNickNameComponent implements ModifyNickNameComponent {
  private Provider<Context> contextProvider;

  private Provider<HttpApiService> getFileApiServiceProvider;

  private Provider<UploadUAvatarPresenter.uploadUserAvatarView> getmView5Provider;

  private MembersInjector<EditInfoActivity> editInfoActivityMembersInjector;

  private Provider<UploadUAvatarPresenter> uploadUAvatarPresenterProvider;

  private DaggerModifyNickNameComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Each get calls appComponent.context() again and rejects a null result with a
    // NullPointerException.
    this.contextProvider =
        new Factory<Context>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Context get() {
            return Preconditions.checkNotNull(
                appComponent.context(), "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getFileApiServiceProvider =
        new Factory<HttpApiService>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public HttpApiService get() {
            return Preconditions.checkNotNull(
                appComponent.getFileApiService(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // DoubleCheck caches the module's view, so every presenter this component creates shares one
    // instance.
    this.getmView5Provider =
        DoubleCheck.provider(ModifyNickNameModule_GetmView5Factory.create(builder.modifyNickNameModule));

    // The noOp injector means no fields of the presenter are injected after it is constructed.
    this.uploadUAvatarPresenterProvider =
        UploadUAvatarPresenter_Factory.create(
            MembersInjectors.<UploadUAvatarPresenter>noOp(),
            contextProvider,
            getFileApiServiceProvider,
            getmView5Provider);
    this.editInfoActivityMembersInjector =
        EditInfoActivity_MembersInjector.create(uploadUAvatarPresenterProvider);
  }

  @Override
  public void inject(ModifyNickNameActivity activity) {
    // No members are injected into ModifyNickNameActivity.
    MembersInjectors.<ModifyNickNameActivity>noOp().injectMembers(activity);
  }

  @Override
  public void inject(EditInfoActivity editInfoActivity) {
    editInfoActivityMembersInjector.injectMembers(editInfoActivity);
  }

  public static final class Builder {
    private ModifyNickNameModule modifyNickNameModule;

    private AppComponent appComponent;

    private Builder() {}

    public ModifyNickNameComponent build() {
      if (modifyNickNameModule == null) {
        this.modifyNickNameModule = new ModifyNickNameModule();
      }
      // Unlike the module, AppComponent has no default, so build throws IllegalStateException
      // until appComponent() is called.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerModifyNickNameComponent(this);
    }

    public Builder modifyNickNameModule(ModifyNickNameModule modifyNickNameModule) {
      // Both setters reject null immediately instead of falling back to defaults.
      this.modifyNickNameModule = Preconditions.checkNotNull(modifyNickNameModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
