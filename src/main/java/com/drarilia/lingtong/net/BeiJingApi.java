/*
 * Declares the Retrofit endpoints used for door logs, device settings and car records, each
 * returning an RxJava Flowable of a response bean. The /door and /info calls put their values in
 * query maps, and the log and video calls add multipart parts from a part map. Every method
 * carrying the ruivi:DecenterApi header is matched by RspCheckIntercept, which strips that header
 * and sends the request to its door server with the same path and query. Query map values go
 * through Retrofit's string conversion, so Object values are sent as their toString form.
 */
package com.drarilia.lingtong.net;

import com.drarilia.lingtong.net.bean.BjSettingBean;
import com.drarilia.lingtong.net.bean.BjUploadBean;
import com.drarilia.lingtong.net.bean.BjWenduBean;
import com.drarilia.lingtong.net.bean.BjWrapBean;
import com.drarilia.lingtong.net.bean.CarListWrapBean;
import com.drarilia.lingtong.net.bean.RuiViWrapBean;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface BeiJingApi {

    @Multipart
    @POST("/door/cardOpenLog")
    Flowable<BjWrapBean> cardOpenLog(@QueryMap Map<String, Object> query,
                                     @PartMap Map<String, RequestBody> params);

    /**
     * Unlike the Object maps of the log calls, uploadVideo takes String query values, and its path
     * ends in a slash.
     */
    @Multipart
    @POST("/door/uploadVideo/")
    Flowable<BjUploadBean> uploadVideo(@QueryMap Map<String, String> query,
                                       @PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("/door/faceOpenLog")
    Flowable<BjWrapBean> faceOpenLog(@QueryMap Map<String, Object> query,
                                     @PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("/door/videoCalllOpenLog")
    Flowable<BjWrapBean> videoCalllOpenLog(@QueryMap Map<String, Object> query,
                                           @PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("/door/passOpenLog")
    Flowable<BjWrapBean> passOpenLog(@QueryMap Map<String, Object> query,
                                     @PartMap Map<String, RequestBody> params);

    /**
     * openCheck is a POST with no body; all of its input travels in the query map.
     */
    @POST("/door/openCheck")
    Flowable<BjWenduBean> openCheck(@QueryMap Map<String, Object> query);

    @GET("/info/deviceConfigInfo")
    Flowable<BjSettingBean> deviceConfigInfo(@QueryMap Map<String, Object> query);

    @FormUrlEncoded
    @Headers({"ruivi:DecenterApi"})
    @POST("/menjin.php/beijingapi/check")
    Flowable<RuiViWrapBean> checkRegister(@FieldMap Map<String, String> request);

    /**
     * addcar, carlist2 and carlist3 all post to the same addcar path and differ only in how the
     * parts are built: named parts plus a list of prebuilt photo parts, named parts with an int
     * uid plus a part map, or a single part map holding everything.
     */
    @Headers({"ruivi:DecenterApi"})
    @Multipart
    @POST("/menjin.php/Carapi/addcar")
    Flowable<RuiViWrapBean> addcar(@Part("appuid") String uid, @Part("license") String license2,
                                   @Part("cpcolor") String cpcolor, @Part("cscolor") String cscolor,
                                   @Part List<MultipartBody.Part> car_hphoto);

    @Headers({"ruivi:DecenterApi"})
    @Multipart
    @POST("/menjin.php/Carapi/addcar")
    Flowable<RuiViWrapBean> carlist2(@Part("appuid") int uid, @Part("license") String license, @Part("cpcolor") String cpcolor,
                                     @Part("cscolor") String cscolor, @PartMap Map<String, RequestBody> params);

    @Headers({"ruivi:DecenterApi"})
    @Multipart
    @POST("/menjin.php/Carapi/addcar")
    Flowable<RuiViWrapBean> carlist3(@PartMap Map<String, RequestBody> params);

    @Headers({"ruivi:DecenterApi"})
    @Multipart
    @POST("/menjin.php/Carapi/upusercar")
    Flowable<RuiViWrapBean> upusercar(@PartMap Map<String, RequestBody> params);

    /**
     * carlist sends the field map as a form-encoded body and is the only call here that returns
     * CarListWrapBean.
     */
    @FormUrlEncoded
    @Headers({"ruivi:DecenterApi"})
    @POST("/menjin.php/Carapi/carlist")
    Flowable<CarListWrapBean> carlist(@FieldMap Map<String, Object> request);


    /**
     * Deletion goes through a GET whose inputs are all query parameters.
     */
    @Headers({"ruivi:DecenterApi"})
    @GET("/menjin.php/Carapi/delusercar")
    Flowable<RuiViWrapBean> delcar(@QueryMap Map<String, Object> request);
}
