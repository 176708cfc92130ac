/*
 * Declares Retrofit endpoints that return RxJava Observables. Two GET calls send a token query and
 * parse JSON into the shown bean types. Four multipart POST calls each upload one file part with
 * token and uid queries and get back a BaseBean wrapping a String. Paths are relative, so Retrofit
 * resolves them against the base URL its builder is given.
 */
package com.code.data.api;

import com.code.library.bean.requestbean.AwsBean;
import com.code.library.bean.requestbean.BaseBean;
import com.code.library.bean.requestbean.FaceBaseBean;
import com.code.library.bean.requestbean.FaceTBean;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface HttpApiService {
    String BASE_URL = "https://203.0.113.10/";

    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's own path; a base
     * ending in app/v1/ keeps that prefix.
     */
    String GET_TRANSLATE = "aws_sts";
    String GET_FACE_THRESHOLD = "face_threshold";

    String BASE_AWS_URL = "https://api.example/app/v1/";
    String BASE_PROTO_URL = "https://203.0.113.20:8082/app/v1/";

    String UPLOAD_USER_IMAGE = "fileUpload/uploadUserImage";
    String UPLOAD_USER_VIDEO = "fileUpload/uploadUserVideo";
    String UPLOAD_USER_AVATAR = "fileUpload/uploadUserAvatar";
    String UPLOAD_GROUP_IMAGE = "fileUpload/uploadGroupImage";


    @GET(GET_TRANSLATE)
    Observable<AwsBean> getTranslate(@Query("token") String token, @Query("uid") int uid);

    @GET(GET_FACE_THRESHOLD)
    Observable<FaceBaseBean<FaceTBean>> getFaceT(@Query("token") String token);

    /**
     * The caller builds the single MultipartBody.Part, including its form name and content type.
     * Here uid goes out as a String, while getTranslate takes an int.
     */
    @Multipart
    @POST(UPLOAD_USER_IMAGE)
    Observable<BaseBean<String>> requestuploadUserImage(@Part MultipartBody.Part requestBodys, @Query("token") String token, @Query("uid") String uid);


    @Multipart
    @POST(UPLOAD_USER_VIDEO)
    Observable<BaseBean<String>> requestuploadUserVideo(@Part MultipartBody.Part requestBodys, @Query("token") String token, @Query("uid") String uid);

    @Multipart
    @POST(UPLOAD_USER_AVATAR)
    Observable<BaseBean<String>> requestuploadUserAvatar(@Part MultipartBody.Part requestBodys, @Query("token") String token, @Query("uid") String uid);

    @Multipart
    @POST(UPLOAD_GROUP_IMAGE)
    Observable<BaseBean<String>> requestuploadGroupImage(@Part MultipartBody.Part requestBodys, @Query("token") String token, @Query("uid") String uid);
}
