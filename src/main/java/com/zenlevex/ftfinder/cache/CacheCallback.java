package com.zenlevex.ftfinder.cache;

import retrofit2.Callback;

/**
 * A retrofit2 callback that can also be answered from the cache: when the request fails and
 * CacheInterceptor holds a good answer of the same request, onCacheHit gets that answer instead
 * of onFailure.
 */
public interface CacheCallback<T> extends Callback<T> {

    /**
     * @param json The stored answer, the whole head/body JSON as the server sent it
     */
    void onCacheHit(String json);
}
