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
import i.a.a.b.l_2
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are relative to the client's base URL. Every call returns l_2 of its bean type.
 */
interface ApiService {
    @POST("api/sendYdun/sendSmg2")
    @FormUrlEncoded
    fun sendPhoneCode(@Field("phone") phone: String): l_2<PhoneCodeBean>

    @POST("api/member/adduv")
    @FormUrlEncoded
    fun addUserView(@Field("id") id: String): l_2<Bean>

    /**
     * The "package_name" field is sent from the parameter named pid.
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
    ): l_2<ShanYanLoginBean>

    /**
     * Here version is sent as a String query value, while loginByShanYan sends an Int field.
     */
    @GET("api/product/abshow")
    fun getCsjSwitch(
        @Query("package_name") pkg: String,
        @Query("version") version: String,
        @Query("channel_name") channel_name: String
    ): l_2<CsjSwitchBean>

    @POST("api/sign/sign")
    fun signIn(): l_2<UserBean>

    @GET("api/sign/signMonth")
    fun getSignMonth(@Query("time") time: String): l_2<SignBean>

    @GET("api/sign/signReward")
    fun getSignReward(): l_2<SignBottomBean>

    @GET("api/member/info")
    fun getUserInfo(): l_2<UserBean>

    /**
     * "page" and "limit" carry pageIndex and pageSize for paging.
     */
    @POST("api/product/lst")
    @FormUrlEncoded
    fun listProducts(
        @Field("pid") pid: Int,
        @Field("page") pageIndex: Int,
        @Field("limit") pageSize: Int,
        @Field("channel_name") channel_name: String
    ): l_2<ProductBean>

    @GET("api/vip/lst")
    fun listVipPackages(): l_2<VIPBean>

    @POST("api/vip/buy")
    @FormUrlEncoded
    fun buyVip(@Field("id") id: Int): l_2<WXPayBean>

    @GET("api/prize/lst")
    fun listPrizes(): l_2<LuckyBean>

    @POST("api/prize/winPrize")
    @FormUrlEncoded
    fun claimPrize(@Field("id") id: Int): l_2<Bean>

    @POST("api/index/appurl")
    @FormUrlEncoded
    fun getH5AppUrl(@Field("pkname") pkname: String): l_2<H5AllBean>
}
