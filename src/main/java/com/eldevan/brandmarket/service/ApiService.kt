/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation from the
 * annotations; each call returns an RxJava Observable that emits the parsed body. Form-encoded
 * POSTs put their @Field values in the request body, and GETs put @Query values in the URL. The
 * .jsp endpoints wrap their payload in BaseResult, the api/... endpoints return their response
 * type directly, and mem_info returns BaseResultThirdparty. All paths are relative, so they
 * resolve against whatever base URL the Retrofit instance was built with.
 */
package com.eldevan.brandmarket.service

import com.eldevan.brandmarket.dao.BaseModel
import com.eldevan.brandmarket.dao.BodyMassModel
import com.eldevan.brandmarket.dao.MemberModel
import com.eldevan.brandmarket.dao.ProfileModel
import com.eldevan.brandmarket.dao.ScanModel
import com.eldevan.brandmarket.modules.dao.BaseResult
import com.eldevan.brandmarket.modules.dao.BaseResultThirdparty
import com.eldevan.brandmarket.modules.dao.login.SentFcmResponse
import com.eldevan.brandmarket.modules.dao.login.SentHealthResponse
import com.eldevan.brandmarket.modules.dao.login.SentLocationResponse
import com.eldevan.brandmarket.modules.dao.message.MsgListResponse
import com.eldevan.brandmarket.modules.dao.nearby.NearbyResult
import com.eldevan.brandmarket.modules.dao.otp.RequestOtpResponse
import com.eldevan.brandmarket.modules.dao.otp.VerifyOtpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Kotlin fills in default arguments at the call site before Retrofit's proxy sees the call, so a
 * field the caller leaves out is still sent, with its default value.
 */
interface ApiService {
    @FormUrlEncoded
    @POST("OTP/request.jsp")
    fun callRequestOtp(
        @Field("tel") mobile: String = "",
        @Field("mcode") token: String = "",
        @Field("key") key: String = "YOUR_OTP_KEY"
    ): Observable<BaseResult<RequestOtpResponse>>

    /**
     * The argument names differ from the query names: otp_id is sent as otp, and otp is sent as
     * token.
     */
    @GET("OTP/verify.jsp")
    fun callVerifyOtp(
        @Query("otp") otp_id: String = "",
        @Query("token") otp: String = "",
        @Query("key") key: String = "YOUR_OTP_KEY"
    ): Observable<BaseResult<VerifyOtpResponse>>

    /**
     * Only the first seven fields must be given; the rest default to empty. The client argument is
     * sent under the field name phone.
     */
    @FormUrlEncoded
    @POST("api_login.jsp")
    fun loginFacebook(
        @Field("app") app: String,
        @Field("id") id: String,
        @Field("email") email: String,
        @Field("token") token: String,
        @Field("type") type: String,
        @Field("name") name: String,
        @Field("pictureURL") pictureUrl: String,
        @Field("age") age: String = "",
        @Field("about_me") about_me: String = "",
        @Field("other") other: String = "",
        @Field("time") time: String = "",
        @Field("phone") client: String = "",
        @Field("fb_link") fb_link: String = "",
        @Field("link") link: String = ""

    ): Observable<BaseResult<BaseModel>>

    @GET("api_point.jsp")
    fun GetPointAPI(
        @Query("id") id: String
    ): Observable<BaseResult<ProfileModel>>

    /**
     * Location arrives twice, as the full address text and as its split parts, and lat/lng go as
     * strings. Client defaults to "app", and des is sent as note.
     */
    @FormUrlEncoded
    @POST("api_scan.jsp")
    fun scanAPI(
        @Field("app") app: String,
        @Field("id") id: String,
        @Field("qrcode") qrcode: String,
        @Field("lat") lat: String,
        @Field("lng") lng: String,
        @Field("addressfull") addressfull: String,
        @Field("type") type: String,
        @Field("addressno") addressno: String = "",
        @Field("soi") soi: String = "",
        @Field("subdistrict") subdistrict: String = "",
        @Field("district") district: String = "",
        @Field("province") province: String = "",
        @Field("zipcode") zipcode: String = "",
        @Field("time") time: String = "",
        @Field("client") client: String = "app",
        @Field("note") des: String = ""
    ): Observable<BaseResult<ScanModel>>

    @GET("api_nearby.jsp")
    fun NearbyAPI(
        @Query("app") app: String,
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String
    ): Observable<BaseResult<NearbyResult>>


    @GET("api/notification/")
    fun getMsgList(): Observable<MsgListResponse>

    @FormUrlEncoded
    @POST("api/location/")
    fun sentLocationServer(
        @Field("lat") lat: String = "",
        @Field("lng") lng: String = "",
        @Field("place") place: String = "",
        @Field("token") token: String = ""
    ): Observable<SentLocationResponse>

    /**
     * Retrofit sends the Int step as its decimal text, so an omitted step is sent as 0 rather than
     * left out.
     */
    @FormUrlEncoded
    @POST("api/fit/")
    fun sentHealthServer(
        @Field("step") step : Int = 0
    ): Observable<SentHealthResponse>


    /**
     * The device field defaults to "2" when the caller omits it.
     */
    @FormUrlEncoded
    @POST("api/notification/device/")
    fun sentFcmServer(
        @Field("token") fcm_token: String = "",
        @Field("type") device: String = "2"
    ): Observable<SentFcmResponse>

    @POST("api/account/login/")
    @FormUrlEncoded
    fun postLogin(@Field("username") mem_user: String,
                  @Field("password") mem_pass: String
    ): Observable<MemberModel>

    /**
     * The path has no .jsp suffix, unlike the other top-level endpoints. The two auth fields have
     * defaults, while mem_user and mem_pass must always be given.
     */
    @FormUrlEncoded
    @POST("mem_info")
    fun authMember(
        @Field("auth_user") auth_user: String = "YOUR_AUTH_USER",
        @Field("auth_pass") auth_pass: String = "YOUR_AUTH_PASS",
        @Field("mem_user") mem_user: String,
        @Field("mem_pass") mem_pass: String
    ): Observable<BaseResultThirdparty<MemberModel>>


    /**
     * The four Int fields default to 0 and the String fields default to empty, so a body-mass post
     * always sends all seventeen fields.
     */
    @FormUrlEncoded
    @POST("api/weight/")
    fun sentBodyMassServer(
        @Field("datetime") datetime: String = "",
        @Field("height") height: String = "",
        @Field("weight") weight: String = "",
        @Field("fat_percent") fat_percent: String = "",
        @Field("fat_mass") fat_mass: String = "",
        @Field("ffm") ffm: String = "",
        @Field("tbw") tbw: String = "",
        @Field("muscle_mass") muscle_mass: String = "",
        @Field("tbw_percent") tbw_percent: String = "",
        @Field("bone_mass") bone_mass: String = "",
        @Field("bmr") bmr: Int = 0,
        @Field("bmr_2") bmr_2: Int = 0,
        @Field("metabolic_age") metabolic_age: Int = 0,
        @Field("visceral_fat") visceral_fat: Int = 0,
        @Field("bmi") bmi: String = "",
        @Field("ideal_body") ideal_body: String = "",
        @Field("degree") degree: String = ""
    ): Observable<BodyMassModel>



}
