/*
 * Declares the Retrofit endpoints for phone codes, login, the ad switch, daily sign-in, user info,
 * product and VIP listings, VIP purchase, prizes and the H5 app URL. Form-encoded POSTs send their
 * arguments as body fields, and GETs send them as query parameters. Callers subscribe to the
 * returned Observable to run the request.
 */
package unnamed

import cn.calnolor.memory.bean.Bean
import cn.calnolor.memory.bean.CsjSwitchBean
import cn.calnolor.memory.bean.H5AllBean
import cn.calnolor.memory.bean.LuckyBean
import cn.calnolor.memory.bean.PhoneCodeBean
import cn.calnolor.memory.bean.ProductBean
import cn.calnolor.memory.bean.ShanYanLoginBean
import cn.calnolor.memory.bean.SignBean
import cn.calnolor.memory.bean.SignBottomBean
import cn.calnolor.memory.bean.UserBean
import cn.calnolor.memory.bean.VIPBean
import cn.calnolor.memory.bean.WXPayBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are relative to the client's base URL. Every call returns an Observable of its bean type.
 */
interface ApiService {
    /**
     * The phone number goes in the form body, and the response is a PhoneCodeBean.
     */
    @POST("api/sendYdun/sendSmg2")
    @FormUrlEncoded
    fun sendPhoneCode(@Field("phone") phone: String): Observable<PhoneCodeBean>

    @POST("api/member/adduv")
    @FormUrlEncoded
    fun addUserView(@Field("id") id: String): Observable<Bean>

    /**
     * Sends six form fields. Version is sent as an Int here, while getCsjSwitch sends it as a
     * String query. The parameter pid carries the package_name field.
     */
    @POST("api/mem/mlogin")
    @FormUrlEncoded
    fun loginByShanYan(
        @Field("verification_key") verificationKey: String,
        @Field("code") code: String,
        @Field("phone") phone: String,
        @Field("package_name") pid: String,
        @Field("channel_name") channelName: String,
        @Field("version") version: Int,
    ): Observable<ShanYanLoginBean>

    @GET("api/product/abshow")
    fun getCsjSwitch(
        @Query("package_name") pkg: String,
        @Query("version") version: String,
        @Query("channel_name") channel_name: String
    ): Observable<CsjSwitchBean>

    /**
     * This POST is not form-encoded and sends no fields, so the server only gets the path and
     * whatever headers the client adds.
     */
    @POST("api/sign/sign")
    fun signIn(): Observable<UserBean>

    /**
     * The time string is passed unchanged as a query parameter, and no format is enforced here.
     */
    @GET("api/sign/signMonth")
    fun getSignMonth(@Query("time") time: String): Observable<SignBean>

    @GET("api/sign/signReward")
    fun getSignReward(): Observable<SignBottomBean>

    @GET("api/member/info")
    fun getUserInfo(): Observable<UserBean>

    /**
     * Pages through products by pid: page is the page index and limit is the page size.
     */
    @POST("api/product/lst")
    @FormUrlEncoded
    fun listProducts(
        @Field("pid") pid: Int,
        @Field("page") pageIndex: Int,
        @Field("limit") pageSize: Int,
        @Field("channel_name") channel_name: String
    ): Observable<ProductBean>

    @GET("api/vip/lst")
    fun listVipPackages(): Observable<VIPBean>

    /**
     * Buying a VIP package by id returns a WXPayBean rather than the plain Bean.
     */
    @POST("api/vip/buy")
    @FormUrlEncoded
    fun buyVip(@Field("id") id: Int): Observable<WXPayBean>

    @GET("api/prize/lst")
    fun listPrizes(): Observable<LuckyBean>

    @POST("api/prize/winPrize")
    @FormUrlEncoded
    fun claimPrize(@Field("id") id: Int): Observable<Bean>

    /**
     * The package name is sent in the pkname form field.
     */
    @POST("api/index/appurl")
    @FormUrlEncoded
    fun getH5AppUrl(@Field("pkname") pkname: String): Observable<H5AllBean>
}
