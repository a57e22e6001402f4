/*
 * Holds one Retrofit instance, set up once, and hands out service interfaces from it. getInstance
 * creates the manager on its first call. builder then creates an implementation of any API
 * interface. Its calls go through the shared OkHttp client and its interceptor, and return RxJava
 * 2 streams of objects read by Gson.
 */
package com.drarilia.lingtong.net.component;

import com.drarilia.lingtong.net.component.interceptor.RspCheckIntercept;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app: OkHttp with RspCheckIntercept, replies read by Gson into the
 * net.bean classes and returned as RxJava 2 streams.
 */
public class SingleNetManager {

    /**
     * Relative paths in service interfaces resolve against this address; Retrofit only accepts a
     * base address that ends in "/".
     */
    private static final String BASE_URL = "http://door.example:81/";
    private static SingleNetManager instance;
    private final Retrofit retrofit;

    private SingleNetManager() {
        // A call fails with an exception if connecting takes over 10 s or a read waits over 20 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RspCheckIntercept())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * synchronized so that two threads calling it for the first time at once cannot build two
     * clients.
     */
    public static synchronized SingleNetManager getInstance() {
        if (instance == null) {
            instance = new SingleNetManager();
        }
        return instance;
    }

    /**
     * Each call creates a new implementation of the interface, all sharing the one client.
     */
    public <T> T builder(Class<T> service) {
        return retrofit.create(service);
    }
}
