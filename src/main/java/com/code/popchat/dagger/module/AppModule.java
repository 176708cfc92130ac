/*
 * Supplies three app-wide singletons from the application object: the application itself as
 * Context, a Retrofit API built for the file endpoint, and a plain Gson.
 */
package com.code.popchat.dagger.module;

import android.content.Context;

import com.code.data.api.HttpApiService;
import com.code.data.retrofit.RetrofitHelper;
import com.code.popchat.applicatioin.Iapplication;
import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The app-wide bindings: the application as Context, the file upload API and Gson.
 */
@Module
public class AppModule {

    private final Iapplication app;

    public AppModule(Iapplication app) {
        this.app = app;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return app;
    }

    @Provides
    @Singleton
    public HttpApiService provideHttpApiService() {
        // Each call builds a new RetrofitHelper and a new API; the @Singleton scope in the
        // component keeps this to a single call.
        return new RetrofitHelper().createApi(HttpApiService.class, app, RetrofitHelper.FILE_API);
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        return new Gson();
    }
}
