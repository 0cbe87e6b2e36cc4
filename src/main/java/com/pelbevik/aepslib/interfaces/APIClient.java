/*
 * Builds a Retrofit instance for a given base URL, with a default OkHttpClient and a Gson
 * converter for request and response bodies.
 */
package com.pelbevik.aepslib.interfaces;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    public static Retrofit retrofit;

    public static Retrofit getClient(String baseUrl) {

        // Default client with standard certificate validation
        OkHttpClient okHttpClient = new OkHttpClient();

        // Each call creates a new client and replaces the shared static field. Retrofit rejects a
        // base URL whose path does not end in a slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient )
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }
}
