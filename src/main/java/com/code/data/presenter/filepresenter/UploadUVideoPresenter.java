/*
 * Uploads a user video file and reports success or failure to a view. Unlike the image presenters,
 * request works out the content type from the file name. It then builds a multipart part under the
 * field "avatar" and sends it through the API service with the saved token and user id. An
 * anonymous observer passes the response data or error message to the view set in the constructor.
 */
package com.code.data.presenter.filepresenter;

import android.content.Context;

import com.code.data.api.HttpApiService;
import com.code.data.base.BasePresenter;
import com.code.data.retrofit.RetrofitHelper;
import com.code.data.retrofit.RxObserver;
import com.code.library.utils.SPUserUtils;

import java.io.File;
import java.net.URLConnection;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadUVideoPresenter extends BasePresenter {

    private HttpApiService httpApiService;

    private uploadUserVideoView uploadUserVideoView;

    public static final String TYPE_PNG = "image/png";

    @Inject
    public UploadUVideoPresenter(Context context, HttpApiService service, UploadUVideoPresenter.uploadUserVideoView uView) {
        this.httpApiService = service;
        this.uploadUserVideoView = uView;
    }

    /**
     * Each call starts its own upload, and the file must still be readable when the body is
     * written.
     */
    public void request(File file) {
        String token = SPUserUtils.getInstance().getToken();
        String uid = SPUserUtils.getInstance().getUid() + "";
        // The type is guessed from the name's extension alone; the file contents are not
        // inspected.
        String videoType = URLConnection.guessContentTypeFromName(file.getName());
        // A name with no recognised extension, e.g. "clip.xyz", gives null here and falls back to
        // application/octet-stream, so MediaType.parse never receives null.
        RequestBody videoRequestBody = RequestBody.create(MediaType.parse(videoType != null ? videoType : "application/octet-stream"), file);
        MultipartBody.Part videoPart = MultipartBody.Part.createFormData("avatar", file.getName(), videoRequestBody);
        httpApiService.requestuploadUserVideo(videoPart, token, uid)
                .compose(RetrofitHelper.schedulersTransformer())
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void Success(String data, String msg) {
                        // Success forwards the response data, not the message, to the view.
                        uploadUserVideoView.setuploadUserVideoSuccess(data);
                    }

                    @Override
                    public void FeedSuccess(Object data) {

                    }

                    @Override
                    public void error(int code, String msg) {
                        // Failure hands the view only the message; the code is not passed on.
                        uploadUserVideoView.setuploadUserVideoError(msg);
                    }
                });

    }

    @Override
    public void detach() {

    }

    public interface uploadUserVideoView {

        void setuploadUserVideoSuccess(String msg);

        void setuploadUserVideoError(String error);

    }
}
