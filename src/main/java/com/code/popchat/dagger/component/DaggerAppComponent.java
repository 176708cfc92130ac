/*
 * Builds the app-wide object graph from one AppModule. The Builder checks that a module was given,
 * and initialize wraps each of the module's three provide methods in a caching provider. The three
 * accessors then hand out those instances. Nothing is created at build time; the first call to an
 * accessor runs the module method.
 */
package com.code.popchat.dagger.component;

import android.content.Context;

import com.code.data.api.HttpApiService;
import com.code.popchat.dagger.module.AppModule;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The three app-wide bindings are @Singleton, so each is made once, on first use, and then
 * shared by every dependent component.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> provideContextProvider;

  private Provider<HttpApiService> provideHttpApiServiceProvider;

  private Provider<Gson> provideGsonProvider;

  /**
   * Only the Builder calls this, after build has checked that appModule is set.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck.provider keeps the first result, so the module method runs at most once per
    // component. checkNotNull turns a null from the module into a NullPointerException carrying
    // the message below.
    this.provideContextProvider =
        DoubleCheck.provider(
            new Factory<Context>() {
              @Override
              public Context get() {
                return Preconditions.checkNotNull(
                    builder.appModule.provideContext(),
                    "Cannot return null from a non-@Nullable @Provides method");
              }
            });

    // Each factory reads builder.appModule when it is first asked, not at build time, so the
    // Builder object stays reachable from this component.
    this.provideHttpApiServiceProvider =
        DoubleCheck.provider(
            new Factory<HttpApiService>() {
              @Override
              public HttpApiService get() {
                return Preconditions.checkNotNull(
                    builder.appModule.provideHttpApiService(),
                    "Cannot return null from a non-@Nullable @Provides method");
              }
            });

    this.provideGsonProvider =
        DoubleCheck.provider(
            new Factory<Gson>() {
              @Override
              public Gson get() {
                return Preconditions.checkNotNull(
                    builder.appModule.provideGson(),
                    "Cannot return null from a non-@Nullable @Provides method");
              }
            });
  }

  @Override
  public Context context() {
    return provideContextProvider.get();
  }

  @Override
  public HttpApiService getFileApiService() {
    // Every call returns the same HttpApiService, made by provideHttpApiService on the first call.
    return provideHttpApiServiceProvider.get();
  }

  @Override
  public Gson Gson() {
    return provideGsonProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * AppModule has no default constructor, so a missing one throws IllegalStateException.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * A null module is rejected here with a NullPointerException, before build's own check is
     * reached.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
