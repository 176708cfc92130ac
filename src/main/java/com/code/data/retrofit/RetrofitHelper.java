package com.code.data.retrofit;

import android.content.Context;

import com.code.data.api.HttpApiService;
import com.code.library.bean.requestbean.BaseBean;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of HttpApiService (Gson replies, RxJava 2 calls).
 */
public class RetrofitHelper {

    /**
     * createApi's apiType: the AWS credentials and face threshold API, and the file upload API.
     */
    public static final int AWS_API = 1;
    public static final int FILE_API = 2;

    /**
     * Setting: the HTTP host every API is reached at, this machine (the stand-in server). The
     * paths stay those of the HttpApiService addresses.
     */
    public static final String HTTP_HOST = "http://127.0.0.1:8080";

    public <T> T createApi(Class<T> service, Context context, int apiType) {
        String url = apiType == AWS_API ? HttpApiService.BASE_AWS_URL : HttpApiService.BASE_URL;
        return new Retrofit.Builder()
                .baseUrl(HTTP_HOST + HttpUrl.get(url).encodedPath())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Runs the request on the io scheduler and delivers on the main thread. The reply passes
     * through as it is: RxObserver reads its code and message and hands on its data.
     */
    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<BaseBean<T>, T> schedulersTransformer() {
        return upstream -> (Observable<T>) (Observable<?>) upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
