/*
 * Builds a second Retrofit client for ticker data, built like ApiClient but with its own base URL,
 * OkHttpClient and service interface. Its header interceptor stamps language, platform and version
 * but no Authorization header, and its logger runs at BODY level. Both calls return the raw
 * HttpResult envelope, are subscribed on io and are observed on the Android main thread.
 */
package com.dallavan.trade.http;

import com.google.gson.GsonBuilder;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.Ticker;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.LogUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TickerClient {
    private static final String tag = TickerClient.class.getSimpleName();
    /**
     * Read once when the single instance is created; it is separate from the main API's URL
     * property.
     */
    private String baseUrl = System.getProperty("trade.ticker.url", "https://ticker.exchange.example");

    private Retrofit retrofit;
    private TickerService tickerService;

    private TickerClient() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request oldRequest = chain.request();
                    Request.Builder newRequestBuilder = oldRequest.newBuilder()
                            .addHeader("Accept-Language", AppConfig.language)
                            .addHeader("platform","Android")
                            .addHeader("version",AppConfig.versionName+"")
                            .addHeader("build",AppConfig.versionCode+"");
                    return chain.proceed(newRequestBuilder.build());
                })
                .addInterceptor(new HttpLoggingInterceptor(message -> LogUtils.logError(tag
                        , "message:" + message)).setLevel(HttpLoggingInterceptor.Level.BODY))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // Same lenient Gson and RxJava2 adapter setup as ApiClient, on its own OkHttpClient, so
        // the two clients share no connection pool.
        retrofit = new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl).build();
        tickerService = retrofit.create(TickerService.class);
    }

    /**
     * Lazy holder; the client is built once, on the first getInstance call.
     */
    private static class TickerClientHolder {
        private static final TickerClient INSTANCE = new TickerClient();
    }

    public static TickerClient getInstance() {
        return TickerClientHolder.INSTANCE;
    }

    /**
     * assetType is forwarded as given; the caller checks the envelope code.
     */
    public Observable<HttpResult<List<Ticker>>> getTicker(String assetType) {
        return tickerService.getTicker(assetType)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Raw envelope whose data is a list of asset name strings.
     */
    public Observable<HttpResult<List<String>>> getTickerAsset() {
        return tickerService.getTickerAsset()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
