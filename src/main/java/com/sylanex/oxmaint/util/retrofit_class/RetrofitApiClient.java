/*
 * Lazily builds and caches one Retrofit instance for the service base URL. The instance uses a
 * lenient Gson converter and an OkHttp client whose connect, write and read timeouts are 300
 * seconds each.
 */
package com.sylanex.oxmaint.util.retrofit_class;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiClient {


    /**
     * Lenient parsing lets response bodies that are not strict JSON still convert into the String
     * results the calls declare.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();
    private static Retrofit retrofit = null;
             private static final String BASE_URL = "https://fleet-service.example/";

    private RetrofitApiClient() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance; every
     * later call returns the cached one.
     */
    public static synchronized Retrofit getClient() {

        if (retrofit == null) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();

        }

        return retrofit;

    }

}
