/*
 * Creates Retrofit services that parse JSON with Gson and return RxJava 3 types. retrofitService
 * is built once, when the object first loads, from the base URL read at that moment. getService
 * makes a fresh OkHttp client for every service it builds.
 */
package cn.calnolor.memory.net

import cn.calnolor.memory.tool.SPUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.ApiService

/**
 * Builds the backend client. Every request carries the stored token in the "token" header.
 */
object RetrofitUtil {
    var retrofitService: ApiService = getService(Constant.base_url, ApiService::class.java)

    fun <T> getService(baseUrl: String, cls: Class<T>): T {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                // The token is read on every request, so a login takes effect at once.
                val token = SPUtils.getData("token", "")
                // header() replaces any token header the request already carries, rather than
                // adding a second one.
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(cls)
    }
}
