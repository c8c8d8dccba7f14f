package com.zenlevex.ftfinder.cache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps a retrofit2 call so that a failed request can be answered with the last good answer
 * CacheInterceptor stored for the same request.
 */
public class CacheCall<T> {

    private final Call<T> call;
    /**
     * False by default, so a failure reaches onFailure unless setUseCache(true) is called.
     */
    private boolean useCache;

    public CacheCall(Call<T> call) {
        this.call = call;
    }

    /**
     * @param useCache true to answer a failed request from the cache when it can
     * @return This call
     */
    public CacheCall<T> setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    /**
     * Sends the request asynchronously. The answer goes to onResponse; a failure goes to
     * onCacheHit when a stored answer exists (and the cache is used), else to onFailure.
     */
    public void enqueue(CacheCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Every answer the server gives comes here, HTTP errors and non-"000" heads
                // included; the cache stands in only when no answer arrived.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Looked up with the failed call's own request, so the key matches what
                // CacheInterceptor stored.
                String json = useCache ? CacheInterceptor.getCachedAnswer(call.request()) : null;
                if (json != null) {
                    callback.onCacheHit(json);
                } else {
                    callback.onFailure(call, t);
                }
            }
        });
    }
}
