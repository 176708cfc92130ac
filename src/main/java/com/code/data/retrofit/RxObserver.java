package com.code.data.retrofit;

import com.code.library.bean.requestbean.BaseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

/**
 * Hands an HTTP reply to the callbacks: a reply with SUCCESS_CODE gives its data to Success (when
 * it has data) and to FeedSuccess (the reply itself when it has none); any other code, or a failed
 * request, goes to error.
 */
public abstract class RxObserver<T> implements Observer<Object> {

    public static final int SUCCESS_CODE = 200;

    public abstract void Success(T data, String msg);

    public abstract void FeedSuccess(Object data);

    public abstract void error(int code, String msg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object value) {
        if (!(value instanceof BaseBean)) {
            error(-1, "no reply");
            return;
        }
        BaseBean<?> bean = (BaseBean<?>) value;
        String msg = bean.getMsg() == null ? "" : bean.getMsg();
        if (bean.getCode() != SUCCESS_CODE) {
            error(bean.getCode(), msg);
            return;
        }
        Object data = bean.getData();
        if (data != null) {
            Success((T) data, msg);
        }
        FeedSuccess(data != null ? data : bean);
    }

    @Override
    public void onError(Throwable e) {
        int code = e instanceof HttpException ? ((HttpException) e).code() : -1;
        error(code, e.getMessage() == null ? e.toString() : e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
