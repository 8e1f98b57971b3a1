/*
 * Keeps its own cached Retrofit instance, separate from RetrofitApiClient's, for a second base
 * URL. It is built on first use with a lenient Gson converter and 300-second connect, write and
 * read timeouts.
 */
package com.sylanex.oxmaint.util.retrofit_class;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiClientHVI {


    /**
     * Lenient Gson tolerates replies that are not strict JSON when they are converted to the
     * declared String results.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();
    private static Retrofit retrofit = null;

        private static final String BASE_URL = "https://fleet-api.example/";

    private RetrofitApiClientHVI() {
    }

    /**
     * The null check inside this synchronized method means only the first caller builds the
     * client; concurrent first calls cannot create two.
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
