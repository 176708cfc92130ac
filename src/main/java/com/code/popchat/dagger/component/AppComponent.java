/*
 * Application-wide singleton Dagger component built from AppModule, exposing Context,
 * HttpApiService and Gson to the components that depend on it.
 */
package com.code.popchat.dagger.component;

import android.content.Context;

import com.code.data.api.HttpApiService;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.dagger.module.AppModule;
import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {

    Context context();

    HttpApiService getFileApiService();

    Gson Gson();

    final class Initializer {
        private Initializer() {
        }

        /**
         * Passes the application object into AppModule and builds the generated
         * DaggerAppComponent.
         */
        public static AppComponent init(Iapplication App) {
            return DaggerAppComponent.builder()
                    .appModule(new AppModule(App))
                    .build();
        }
    }
}
