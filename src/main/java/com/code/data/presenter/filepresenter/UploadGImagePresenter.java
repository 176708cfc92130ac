/*
 * Uploads one image file as a multipart request and reports the outcome to a view callback. The
 * constructor stores the API service and the view. request reads the saved token and user id,
 * wraps the file as a PNG part, and sends it through the service. An anonymous observer subscribed
 * in request then routes the response to the view's success or error method, and this is the only
 * way results reach the view.
 */
package com.code.data.presenter.filepresenter;

import android.content.Context;

import com.code.data.api.HttpApiService;
import com.code.data.base.BasePresenter;
import com.code.data.retrofit.RetrofitHelper;
import com.code.data.retrofit.RxObserver;
import com.code.library.utils.SPUserUtils;

import java.io.File;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadGImagePresenter extends BasePresenter {


    private HttpApiService httpApiService;

    /**
     * Receives each upload outcome. It is set once in the constructor and read when the observer's
     * callbacks fire.
     */
    private uploadGroupImageView uploadGroupImageView;


    /**
     * Content type attached to the uploaded body, whatever the file's real format or extension.
     */
    public static final String TYPE_PNG = "image/png";

    @Inject
    public UploadGImagePresenter(Context context, HttpApiService service, UploadGImagePresenter.uploadGroupImageView uView) {
        this.httpApiService = service;
        this.uploadGroupImageView = uView;
    }


    /**
     * Builds the part from the file as given, so the file must still be readable when the body is
     * sent. Each call starts a separate upload.
     */
    public void request(File file) {
        String token = SPUserUtils.getInstance().getToken();
        // String concatenation turns the stored id into the text form the service call takes, e.g.
        // 42 becomes "42".
        String uid = SPUserUtils.getInstance().getUid() + "";
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse(TYPE_PNG), file);
        // The form field is named "avatar" and carries the file's own name, e.g. "group.jpg".
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("avatar", file.getName(), photoRequestBody);
        httpApiService.requestuploadGroupImage(photoPart, token, uid)
                .compose(RetrofitHelper.schedulersTransformer())
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void Success(String data, String msg) {
                        // The view gets the response data, not the message text.
                        uploadGroupImageView.setuploadGroupImageSuccess(data);
                    }

                    @Override
                    public void FeedSuccess(Object data) {

                    }

                    @Override
                    public void error(int code, String msg) {
                        // Only the message reaches the view; the numeric code is not passed on.
                        uploadGroupImageView.setuploadGroupImageError(msg);
                    }
                });

    }

    @Override
    public void detach() {

    }

    public interface uploadGroupImageView {

        void setuploadGroupImageSuccess(String msg);

        void setuploadGroupImageError(String error);

    }
}
