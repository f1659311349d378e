package com.welnelor.retrofit.network;

import com.welnelor.server.ServerRequest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit service of the backend; its base URL follows the "api.base" setting. */
public class RetrofitNetwork {

    public static ApiService getRetrofitInstance() {
        return new Retrofit.Builder()
                .baseUrl(ServerRequest.url("https://portal.fuelorders.example") + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
