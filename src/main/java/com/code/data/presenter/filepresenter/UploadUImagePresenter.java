/*
 * Sends a user image file to the server and tells a view whether it worked. The presenter keeps
 * the API service and view passed to its constructor. request loads the token and user id from
 * saved user settings and streams the file as an image/png multipart part named "avatar". It then
 * subscribes an anonymous observer whose success and error callbacks call the matching view
 * methods.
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

public class UploadUImagePresenter extends BasePresenter {

    private HttpApiService httpApiService;

    private uploadUserImageView uploadUserImageView;

    /**
     * Declared type for the upload body; a JPEG file is still labelled image/png.
     */
    public static final String TYPE_PNG = "image/png";

    @Inject
    public UploadUImagePresenter(Context context, HttpApiService service, UploadUImagePresenter.uploadUserImageView uView) {
        this.httpApiService = service;
        this.uploadUserImageView = uView;
    }

    /**
     * The file is not checked. A null file fails while the body is being built, before anything is
     * sent.
     */
    public void request(File file) {
        String token = SPUserUtils.getInstance().getToken();
        // The id becomes text through string concatenation before it is passed to the service
        // alongside the token.
        String uid = SPUserUtils.getInstance().getUid() + "";
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse(TYPE_PNG), file);
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("avatar", file.getName(), photoRequestBody);
        httpApiService.requestuploadUserImage(photoPart, token, uid)
                .compose(RetrofitHelper.schedulersTransformer())
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void Success(String data, String msg) {
                        // Passes the response data to the view; the message argument is not used.
                        uploadUserImageView.setuploadUserImageSuccess(data);
                    }

                    @Override
                    public void FeedSuccess(Object data) {

                    }

                    @Override
                    public void error(int code, String msg) {
                        // The error path forwards only the message text; the code is not passed
                        // on.
                        uploadUserImageView.setuploadUserImageError(msg);
                    }
                });

    }

    @Override
    public void detach() {

    }

    public interface uploadUserImageView {

        void setuploadUserImageSuccess(String msg);

        void setuploadUserImageError(String error);

    }
}
