/*
 * Builds and caches one Retrofit instance per server, each with Gson conversion from the shared
 * GsonConstant builder and RxJava2 call adapters. Each getter is synchronized, so concurrent first
 * calls still create a single instance, and later calls return the cached one. Building reads the
 * application context from ContexterManager, so that context must be set before any getter is
 * first called.
 */
package com.eldevan.brandmarket.manager;

import android.content.Context;

import com.eldevan.brandmarket.R;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the three servers, made on first use, without an HTTP cache. Base URLs are
 * the string resources web_server_url, member_server_url and app_server_url.
 */
public class RetrofitManager {

    /**
     * Created when the class loads; its three fields stay null until their getters first run.
     */
    private static final RetrofitManager instance = new RetrofitManager();

    private Retrofit retrofitWithoutCache;
    private Retrofit retrofitWithoutCacheThirdparty;
    private Retrofit retrofitWithoutCacheBrain;

    public static RetrofitManager getInstance() {
        return instance;
    }

    /** The web/API server: the *.jsp calls. */
    public synchronized Retrofit getRetrofitWithoutCache() {
        if (retrofitWithoutCache == null) {
            retrofitWithoutCache = build(R.string.web_server_url, new OkHttpClient());
        }
        return retrofitWithoutCache;
    }

    /** The member server: mem_info. */
    public synchronized Retrofit getRetrofitWithoutCacheThirdparty() {
        if (retrofitWithoutCacheThirdparty == null) {
            retrofitWithoutCacheThirdparty = build(R.string.member_server_url, new OkHttpClient());
        }
        return retrofitWithoutCacheThirdparty;
    }

    /** The app API server: api/..., whose session cookie UserManager.logout() clears. */
    public synchronized Retrofit getRetrofitWithoutCacheBrain() {
        if (retrofitWithoutCacheBrain == null) {
            // Cookies from this server are stored in SharedPreferences through
            // PersistentCookieJar, so the session survives app restarts; the other two clients use
            // a plain OkHttpClient, which keeps no cookies.
            Context context = ContexterManager.getInstance().getApplicationContext();
            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)))
                    .build();
            retrofitWithoutCacheBrain = build(R.string.app_server_url, client);
        }
        return retrofitWithoutCacheBrain;
    }

    /**
     * baseUrl is a string resource id resolved against the application context; Retrofit rejects a
     * base URL that does not end in "/".
     */
    private Retrofit build(int baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(ContexterManager.getInstance().getApplicationContext().getString(baseUrl))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonConstant.getInstance().getGsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
