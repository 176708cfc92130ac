/*
 * Uploads a user's avatar file and reports the result to a view. request gathers the saved token
 * and user id and wraps the file as a PNG multipart part under the field "avatar". It then
 * subscribes the presenter's single observer field to the service call. That observer forwards
 * success data or the error message to the view held since construction.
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

public class UploadUAvatarPresenter extends BasePresenter {//Uploadphoto

    private HttpApiService httpApiService;

    /**
     * Set in the constructor. The observer looks this field up only when a callback runs, so
     * building the observer in a field initializer, before the constructor body assigns this, does
     * not capture a null view.
     */
    private uploadUserAvatarView uploadUserAvatarView;

    public static final String TYPE_PNG = "image/png";

    @Inject
    public UploadUAvatarPresenter(Context context, HttpApiService service, UploadUAvatarPresenter.uploadUserAvatarView uView) {
        this.httpApiService = service;
        this.uploadUserAvatarView = uView;
    }

    /**
     * Every call subscribes the same observer instance, so successive uploads all report through
     * it to the same view.
     */
    public void request(File file) {
        String token = SPUserUtils.getInstance().getToken();
        String uid = SPUserUtils.getInstance().getUid() + "";
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse(TYPE_PNG), file);
        // The part sends the file under its own name with the declared PNG type.
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("avatar", file.getName(), photoRequestBody);
        httpApiService.requestuploadUserAvatar(photoPart, token, uid)
                .compose(RetrofitHelper.schedulersTransformer())
                .subscribe(request);
    }

    @Override
    public void detach() {

    }
    /**
     * Created once per presenter. It shares the name of the method request, but as a field it does
     * not clash with request(file).
     */
    RxObserver<String> request = new RxObserver<String>() {
        @Override
        public void Success(String data, String msg) {
            uploadUserAvatarView.setUploadUserAvatarSuccess(data);
        }

        @Override
        public void FeedSuccess(Object data) {

        }

        @Override
        public void error(int code, String msg) {
            // Only the message reaches the view; the code argument is not passed on.
            uploadUserAvatarView.setUploadUserAvatarError(msg);
        }
    };
    public interface uploadUserAvatarView {

        void setUploadUserAvatarSuccess(String msg);

        void setUploadUserAvatarError(String error);

    }
}
