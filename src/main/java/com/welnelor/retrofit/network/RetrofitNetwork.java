package com.welnelor.retrofit.network;

import android.os.Handler;
import android.os.Looper;

import com.welnelor.server.ServerRequest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit service of the backend; its base URL follows the "api.base" setting. */
public class RetrofitNetwork {

    public static ApiService getRetrofitInstance() {
        return new Retrofit.Builder()
                .baseUrl(ServerRequest.url("https://portal.fuelorders.example") + "/")
                .addConverterFactory(GsonConverterFactory.create())
                // Replies touch views, so they are delivered on the main thread.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(ApiService.class);
    }
}
