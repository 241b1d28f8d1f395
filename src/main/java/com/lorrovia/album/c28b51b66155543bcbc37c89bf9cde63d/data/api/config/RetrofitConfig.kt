/*
 * Builds one Retrofit the first time it is needed and creates each API interface from it.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Retrofit for the app's backend: base URL from R.string.api_base_url, the login token on each request. */
object RetrofitConfig {
    /**
     * Lazy, so App.instance and the base URL string are read only at the first createService call;
     * the default lazy is synchronized, so this happens once.
     */
    private val retrofit: Retrofit by lazy {
        // Connect timeout is 10 s and read timeout 15 s. The interceptor reads App.token on every
        // request, so a new token takes effect without rebuilding the client.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("token", App.token).build())
            }
            .build()
        Retrofit.Builder()
            .baseUrl(App.instance.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each call asks Retrofit for a new proxy of the given interface.
     */
    fun <T> createService(service: Class<T>): T = retrofit.create(service)
}
