/*
 * Generated Dagger implementation of ReportComponent. Its Builder requires an AppComponent and
 * creates a default ReportModule when none is given. initialize wires the providers once: Context
 * and HttpApiService are drawn from AppComponent on each request, and the module's view is cached.
 * All three feed the UploadGImagePresenter factory, whose provider the ReportGroupActivity
 * injector uses.
 */
package com.code.popchat.dagger.component;

import android.content.Context;

import com.code.data.api.HttpApiService;
import com.code.data.presenter.filepresenter.UploadGImagePresenter;
import com.code.data.presenter.filepresenter.UploadGImagePresenter_Factory;
import com.code.popchat.activity.ReportGroupActivity;
import com.code.popchat.activity.ReportGroupActivity_MembersInjector;
import com.code.popchat.dagger.module.ReportModule;
import com.code.popchat.dagger.module.ReportModule_GetmView1Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerReportComponent implements ReportComponent {
  private Provider<Context> contextProvider;

  private Provider<HttpApiService> getFileApiServiceProvider;

  private Provider<UploadGImagePresenter.uploadGroupImageView> getmView1Provider;

  private MembersInjector<ReportGroupActivity> reportGroupActivityMembersInjector;

  private Provider<UploadGImagePresenter> uploadGImagePresenterProvider;

  private DaggerReportComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Every get defers to appComponent.context() and throws NullPointerException on a null result.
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

    // DoubleCheck keeps one view instance from the module for every presenter this component
    // creates.
    this.getmView1Provider =
        DoubleCheck.provider(ReportModule_GetmView1Factory.create(builder.reportModule));

    // No fields of the presenter itself are injected, because the member injector is noOp.
    this.uploadGImagePresenterProvider =
        UploadGImagePresenter_Factory.create(
            MembersInjectors.<UploadGImagePresenter>noOp(),
            contextProvider,
            getFileApiServiceProvider,
            getmView1Provider);

    this.reportGroupActivityMembersInjector =
        ReportGroupActivity_MembersInjector.create(uploadGImagePresenterProvider);
  }

  @Override
  public void inject(ReportGroupActivity activity) {
    reportGroupActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private ReportModule reportModule;

    private AppComponent appComponent;

    private Builder() {}

    public ReportComponent build() {
      // A missing module is replaced by a new ReportModule.
      if (reportModule == null) {
        this.reportModule = new ReportModule();
      }
      // Building without an AppComponent fails with IllegalStateException.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerReportComponent(this);
    }

    public Builder reportModule(ReportModule reportModule) {
      this.reportModule = Preconditions.checkNotNull(reportModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
