/*
 * Retrofit interface holding only the two ticker endpoints, with the same paths and return types
 * as getTicker and getTickerAsset in HttpService.
 */
package com.dallavan.trade.http;

import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.Ticker;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import io.reactivex.Observable;

public interface TickerService {

    @GET("/v1/ticker/{coin}")
    Observable<HttpResult<List<Ticker>>> getTicker(@Path("coin") String coin);

    @GET("/v1/ticker/asset")
    Observable<HttpResult<List<String>>> getTickerAsset();
}
