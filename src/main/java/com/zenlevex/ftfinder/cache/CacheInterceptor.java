package com.zenlevex.ftfinder.cache;

import com.zenlevex.ftfinder.net.FinderApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Keeps the last good answer of each request while the process lives. An answer is good when
 * the server answered it with status_code "000". The key is the function and the request without
 * its random string and sign (FinderApi.stripAuthFields), so the same request sent again finds it.
 */
public class CacheInterceptor implements Interceptor {

    /**
     * Process-wide and concurrent, since calls run on several OkHttp threads at once.
     */
    private static final Map<String, String> answers = new ConcurrentHashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            // peekBody() leaves the body unread for retrofit; Long.MAX_VALUE copies the whole body
            // into memory.
            String json = response.peekBody(Long.MAX_VALUE).string();
            try {
                JSONObject head = new JSONObject(json).getJSONObject("head");
                if (head.getString("status_code").equals("000")) {
                    answers.put(keyOf(request), json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * @return The last good answer of this request, or null if there is none
     */
    static String getCachedAnswer(Request request) {
        try {
            return answers.get(keyOf(request));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String keyOf(Request request) throws IOException {
        List<String> segments = request.url().pathSegments();
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        // The function is the last path segment: a request to .../device/list with body B is keyed
        // "list " plus B without its auth fields.
        return segments.get(segments.size() - 1) + " " + FinderApi.stripAuthFields(buffer.readUtf8());
    }
}
