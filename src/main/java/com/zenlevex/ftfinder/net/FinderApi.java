/*
 * Builds signed JSON requests for the server's API and turns its JSON replies into Callback2
 * results. Each public request method fills a sorted map of body fields and serializes it. It then
 * passes the text to buildRequestBody, which adds a head with app version, channel, user id, a
 * timestamp and an MD5 signature of that body text. The combined head-and-body object is posted
 * through one generic Retrofit endpoint, chosen by a function-name string. Replies are read the
 * same way throughout: head.status_code "000" is success and body fields go to the callback with
 * code 0, while any other status goes out as its parsed number with status_desc. A single
 * instance, made by the first getInstance call, holds the Retrofit service and the application
 * context that every request method shares.
 */
package com.zenlevex.ftfinder.net;

import android.content.Context;
import android.content.Intent;

import com.zenlevex.util.LogUtil;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.AppPaths;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.cache.CacheCall;
import com.zenlevex.ftfinder.cache.CacheCallback;
import com.zenlevex.ftfinder.cache.CacheInterceptor;
import com.zenlevex.ftfinder.util.AppVersion;
import com.zenlevex.ftfinder.util.DeviceIdUtils;
import com.zenlevex.ftfinder.util.Md5Util;
import com.zenlevex.ftfinder.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Translates the requests of the app into retrofit2 calls.
 * The app uses FinderApi to process server communication: it packs the request data,
 * calls retrofit2 to transmit the request to the server, and sends back the result
 * extracted from the server's response.
 */
public class FinderApi {

    /**
     * Lazily created singleton, assigned once under the class lock in getInstance and returned to
     * every later caller.
     */
    private static FinderApi instance;
    /**
     * Retrofit-generated implementation of FinderService; every request in this class goes through
     * its single postRequest method.
     */
    private FinderService service;

    /**
     * Application context taken in the constructor; the request methods use it for the version
     * name, uid lookup, device id, connectivity checks, string resources and the unbind broadcast.
     */
    private Context context;
    /*
     * The key appended to the body when signing requests
     */
    private static final String PRIVATE_KEY = "YOUR_SIGN_KEY";
    /*
     * The request channel
     */
    private static final String CHANNEL = "2";

    // The base url of server; the system property finder.api names another one
    private static final String BASE_URL = "https://api.finder.example/server/api/";

    /**
     * Receives each request's outcome. errorCode 0 means success, and result holds the fields
     * listed in that method's doc, in that order. Any other code comes with one string, the
     * message. Codes produced here are -1 for no connection or a failed call, an HTTP status for
     * an unsuccessful response, the server's status_code parsed as an int, or a caught exception's
     * hash code.
     */
    public interface Callback2<T> {
        public void onResult(int errorCode, T... result);
    }

    /**
     * The private constructor
     */
    private FinderApi(Context context) {
        // Every call made through this client, cached or not, passes through CacheInterceptor.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new CacheInterceptor());
        OkHttpClient client = httpClient.build();

        // Retrofit requires the base URL to end with a slash so the relative {func} paths resolve
        // under it; BASE_URL does, and any finder.api override must too. Replies are taken as raw
        // ResponseBody and parsed by hand below, so the Gson converter does not shape them.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("finder.api", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        // create builds the FinderService proxy once per instance; each request method reuses it.
        service = retrofit.create(FinderService.class);
        // The singleton outlives the caller, so keeping the application context instead of the one
        // passed in avoids holding on to an Activity for the life of the process.
        this.context = context.getApplicationContext();
    }

    /**
     * Get the instance of FinderApi.
     * @param context The context
     * @return The instance of FinderApi
     */
    public static FinderApi getInstance(Context context) {
        // Just need create once.
        if(instance == null) {
            // Double-checked creation: the outer test skips locking once the instance exists, and
            // the inner test stops a second thread that also saw null from building another one.
            synchronized (FinderApi.class) {
                if(instance == null) {
                    // Only the first caller's context is used; context arguments on later calls
                    // are ignored once instance is set.
                    instance = new FinderApi(context);
                }
            }
        }
        // The same object is returned to every caller, so the service and context are shared
        // app-wide.
        return instance;
    }

    /**
     * One generic endpoint: the func value becomes the last path segment, so postRequest("login",
     * body) posts to the base URL followed by login. The function name string passed by each
     * method is what selects the server operation.
     */
    private interface FinderService {

        /**
         * The JSON content type is declared on every call; the body object from buildRequestBody
         * also carries an application/json media type.
         */
        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST("{func}")
        Call<ResponseBody> postRequest(
                @Path("func") String func,
                @Body RequestBody body);
    }

    /**
     * Takes full request JSON in the shape buildRequestBody produces and removes the two head
     * fields that change from call to call, random_str and sign. The result keeps version,
     * channel, uid and the body, so two requests for the same data give comparable text. If the
     * text does not parse or has no head key, the JSONException is caught and the input comes back
     * unchanged.
     */
    public static String stripAuthFields(String requestJson) {
        try {
            JSONObject rootObject = new JSONObject(requestJson);
            // get throws JSONException when head is missing, which sends control to the catch and
            // returns the original string.
            JSONObject head = (JSONObject) rootObject.get("head");
            // remove on a key that is not present does nothing, so text lacking either field still
            // comes back without error.
            head.remove("random_str");
            head.remove("sign");
            // Returns the modified root re-serialized, not the original string with fields cut
            // out.
            return rootObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            // Falls back to the untouched input so callers get a usable string even for
            // unparseable text.
            return requestJson;
        }
    }

    /*
     * Build the request body to send to server.
     */
    private RequestBody buildRequestBody(String body) {
        // The head is built from the exact body string that is sent below, so sign is computed
        // over the same characters the server receives.
        String head = buildSignedHead(body);

        // Head and body go in as JSON objects, with their values as they were signed.
        Map<String, JsonElement> objectsMap = new LinkedHashMap<String, JsonElement>();
        // LinkedHashMap keeps insertion order, so the serialized request puts head before body.
        objectsMap.put("head", new JsonParser().parse(head));
        objectsMap.put("body", new JsonParser().parse(body));

        // disableHtmlEscaping keeps characters such as <, > and & literal rather than turning them
        // into unicode escapes, the same setting the request methods use when producing the body
        // text.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(objectsMap);

        // The combined JSON is sent as the POST body; nothing else is added after this point.
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    /**
     * Builds the head as JSON text with fields in insertion order. version is the installed app's
     * name, channel is fixed, and uid comes from the current session. random_str is the current
     * time in milliseconds so identical bodies still give different heads, and sign is the MD5 of
     * the body text with PRIVATE_KEY appended. For an empty body the hashed input is "{}" followed
     * by the key.
     */
    private String buildSignedHead(String data) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> headMap = new LinkedHashMap<>();
        headMap.put("version", AppVersion.getVersionName(context));
        headMap.put("channel", CHANNEL);
        // Whatever uid the current session returns is sent as-is; the user is identified to the
        // server only through this head field.
        headMap.put("uid", UserManager.getInstance().getUserSession().getUid(context));
        // A fresh millisecond timestamp per call, so even two requests built in the same second
        // usually differ in head.
        headMap.put("random_str", System.currentTimeMillis()+"");
        // The signature covers only the body text plus the key, not the head fields; any change to
        // how the body is serialized, including key order or escaping, changes the hash.
        headMap.put("sign", Md5Util.md5(data+PRIVATE_KEY));
        return gson.toJson(headMap);
    }

    /**
     * Send the request of getting user's information.
     * @param callback CallBack2: errCode = 0: user_image, user_name, mobile, sex,  area,
     *                                                     user_signature, weixin_id
     *                            errCode != 0: error message
     */
    public void getUserInfo(Callback2<String> callback) {
        // Each request method builds its own Gson with the same settings as buildRequestBody, so
        // the body text that is signed and the text that is re-embedded are serialized alike.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // An empty TreeMap serializes to "{}", so this request carries no body fields and the user
        // is identified only by the uid in the signed head.
        Map<String, String> bodyMap = new TreeMap<>();
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);
        Call<ResponseBody> call = service.postRequest("user_info", body);
        // Wrapped in CacheCall with caching turned on. A reply can arrive through onCacheHit as a
        // stored JSON string, and that path parses it exactly as onResponse does, so callers
        // receive the same result shape from either.
        new CacheCall<>(call).setUseCache(true).enqueue(new CacheCallback<ResponseBody>() {
            @Override
            public void onCacheHit(String jsonString) {
                try {
                    // The cached string is expected to hold the same head-and-body JSON the server
                    // sends.
                    JSONObject rootObject = new JSONObject(jsonString);
                    JSONObject head = rootObject.getJSONObject("head");
                    String statusCode = head.getString("status_code");
                    String statusDesc;
                    String userImage;
                    String userName;
                    String mobile;
                    String sex;
                    String area;
                    String userSignature;
                    String weixinId;

                    // Only the exact status "000" is success; the seven body fields are then
                    // passed in the order image, user_name, mobile, sex, area, user_signature,
                    // weixin_id.
                    if(statusCode.equals("000")) {
                        JSONObject body = rootObject.getJSONObject("body");
                        userImage = body.getString("image");
                        userName = body.getString("user_name");
                        mobile = body.getString("mobile");
                        sex = body.getString("sex");
                        // The server's sex code "1" or "2" is swapped for a display label; any
                        // other value passes through unchanged. updateUser maps these labels back
                        // to the codes.
                        if(sex.equals("1")) {
                            sex = "男";
                        } else if(sex.equals("2")) {
                            sex = "女";
                        }
                        area = body.getString("area");
                        userSignature = body.getString("user_signature");
                        weixinId = body.getString("weixin_id");
                        callback.onResult(0, userImage, userName, mobile, sex, area,
                                userSignature, weixinId);
                    } else {
                        // status_desc is read only on the failure path, so a success reply need
                        // not contain it.
                        statusDesc = head.getString("status_desc");
                        // A non-success status is parsed as a number, for example "102" becomes
                        // 102, and sent with status_desc as the single result.
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing field or malformed JSON reports the exception's hash code as the
                    // error code together with its message.
                    callback.onResult(e.hashCode(), e.getMessage());
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful covers HTTP statuses 200 to 299; anything else skips parsing and
                // goes to the else branch.
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        // string() reads the whole reply body in one go and can throw IOException,
                        // which is caught below.
                        responseString = response.body().string();

                        // Get the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String userImage;
                        String userName;
                        String mobile;
                        String sex;
                        String area;
                        String userSignature;
                        String weixinId;

                        // Same success test and field order as the cache path above, so callers
                        // see identical results whether data came from the cache or the network.
                        if(statusCode.equals("000")) {
                            JSONObject body = rootObject.getJSONObject("body");
                            userImage = body.getString("image");
                            userName = body.getString("user_name");
                            mobile = body.getString("mobile");
                            sex = body.getString("sex");
                            // Same code-to-label mapping as onCacheHit, kept in step so both paths
                            // show the same text.
                            if(sex.equals("1")) {
                                sex = "男";
                            } else if(sex.equals("2")) {
                                sex = "女";
                            }
                            area = body.getString("area");
                            userSignature = body.getString("user_signature");
                            weixinId = body.getString("weixin_id");
                            callback.onResult(0, userImage, userName, mobile, sex, area,
                                    userSignature, weixinId);
                        } else {
                            statusDesc = head.getString("status_desc");
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures report the exception's hash code and message, matching
                        // the cache path.
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read failure on the reply body is reported the same way as a parse
                        // failure.
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // Unsuccessful HTTP replies report the HTTP status, for example 500, with the
                    // status line's message.
                    callback.onResult(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed call reports -1 with the throwable's message, the same code other
                // methods use when there is no connection.
                callback.onResult(-1, t.getMessage());
            }
        });
    }

    /**
     * Send the request to get the position list of a tracked device.
     * @param sn The serial number of the target device.
     * @param dayNum The number of days to query, only sent when more than 0.
     * @param positionNum The number of positions to query, only sent when more than 0.
     * @param callback CallBack2: errCode = 0: position_list
     *                            errCode != 0: error message
     */
    public void queryPositionInfo(String sn, int dayNum, int positionNum,
                                  Callback2<String> callback) {
        /* Building the request body */
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // TreeMap orders keys alphabetically, so the same inputs produce the same body text and
        // therefore the same signature. With sn "A1", dayNum 7 and positionNum 0 the body is
        // {"day_num":"7","sn":"A1"}.
        Map<String, String> bodyMap = new TreeMap<>();
        bodyMap.put("sn", sn);
        // A zero or negative day count is left out of the body instead of being sent.
        if(dayNum > 0) {
            bodyMap.put("day_num", dayNum + "");
        }
        if(positionNum > 0) {
            // Counts travel as strings, so 10 is sent as "10".
            bodyMap.put("position_num", positionNum + "");
        }
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        /* Executing the request which is asynchronous */
        Call<ResponseBody> call = service.postRequest("position_info", body);
        // Cached like getUserInfo: a stored reply can come back through onCacheHit and is parsed
        // the same way as a live one.
        new CacheCall<>(call).setUseCache(true).enqueue(new CacheCallback<ResponseBody>() {

            @Override
            public void onCacheHit(String jsonString) {
                try {
                    JSONObject rootObject = new JSONObject(jsonString);
                    JSONObject head = rootObject.getJSONObject("head");
                    String statusCode = head.getString("status_code");
                    String statusDesc;
                    String positionList;

                    if(statusCode.equals("000")) {
                        JSONObject body = rootObject.getJSONObject("body");
                        // position_list is handed over as JSON text, not parsed here; callers
                        // decode it themselves.
                        positionList = body.getString("position_list");
                        callback.onResult(0, positionList);
                    } else {
                        statusDesc = head.getString("status_desc");
                        // A non-zero server status goes out as its number with the server's
                        // description.
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Cache-path parse errors use the exception's hash code as the error code.
                    callback.onResult(e.hashCode(), e.getMessage());
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String positionList;

                        if(statusCode.equals("000")) {
                            JSONObject body = rootObject.getJSONObject("body");
                            // Same extraction as the cache path: one result, the position_list
                            // text.
                            positionList = body.getString("position_list");
                            callback.onResult(0, positionList);
                        } else {
                            statusDesc = head.getString("status_desc");
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // Non-2xx HTTP replies report their status code and message without reading
                    // the body.
                    callback.onResult(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed call reports -1.
                callback.onResult(-1, t.getMessage());
            }
        });
    }

    /**
     * Send the request to obtain sms verify code.
     * @param mobile The phone number of the device owner.
     * @param callback CallBack2: errCode = 0: uniqueId
     *                            errCode != 0: error message
     */
    public void sendSmsCode(String mobile, Callback2<String> callback) {
        // Without a connection the callback runs at once, on the calling thread, with -1 and a
        // localized message, and no request is built or sent.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        bodyMap.put("mobile", mobile);
        // The country code is fixed, so every number is sent under that same code.
        bodyMap.put("country_code", "0086");
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        Call<ResponseBody> call = service.postRequest("sms_verifier", body);

        // Plain Retrofit enqueue without CacheCall, so this reply never comes from a cache.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        // The whole reply body is read as text before parsing.
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String uniqueId;

                        if(statusCode.equals("000")) {
                            JSONObject body = rootObject.getJSONObject("body");
                            // unique_id ties the code just sent to this request; login with
                            // usePassword false and setPassword expect it back as uniqueId.
                            uniqueId = body.getString("unique_id");
                            callback.onResult(0, uniqueId);
                        } else {
                            statusDesc = head.getString("status_desc");
                            // Failure status and description go to the callback as code and
                            // message.
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON errors report the exception's hash code.
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status code and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Send the request to unbind device.
     * @param sn The serial number of the device to be deleted.
     * @param deviceName The customized name of the device.
     * @param callback CallBack2: errCode = 0: device_name
     *                            errCode != 0: error message
     */
    public void unbindDevice(String sn, String deviceName, Callback2<String> callback) {
        // Fails fast with -1 and a localized message when there is no connection.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        // Both the serial number and the user-given name are sent; TreeMap puts device_name before
        // sn in the body text.
        bodyMap.put("sn", sn);
        bodyMap.put("device_name", deviceName);
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // Not cached, so the unbind result always comes from a live reply.
        Call<ResponseBody> call = service.postRequest("unbinding", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String deviceName;

                        if(statusCode.equals("000")) {
                            JSONObject body = rootObject.getJSONObject("body");
                            // The callback receives the device_name returned by the server, not
                            // the deviceName argument, which this local hides inside the callback.
                            deviceName = body.getString("device_name");
                            // Broadcast the serial number of the deleted device
                            Intent intent = new Intent();
                            intent.setAction("finder_del_device");
                            intent.putExtra("device_sn", sn);
                            context.sendBroadcast(intent);

                            callback.onResult(0, deviceName);
                        } else {
                            statusDesc = head.getString("status_desc");
                            // On a failure status no broadcast is sent; only the code and
                            // description go to the callback.
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors skip both the broadcast and the body parse.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Send a message about a device.
     * @param sn The serial number of the device to be messaged.
     * @param messageContent The content of the message.
     * @param messageType The type of message.
     * @param callback CallBack2: errCode = 0:
     *                            errCode != 0: error message
     */
    public void sendMessage(String sn, String messageContent, String messageType,
                            Callback2<String> callback) {
        // No connection means an immediate -1 result and no request.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        // Insertion order here does not matter; TreeMap sorts the keys to message_content,
        // message_type, sn before serialization.
        bodyMap.put("message_content", messageContent);
        bodyMap.put("message_type", messageType);
        bodyMap.put("sn", sn);
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // The send_message reply is read for its head only.
        Call<ResponseBody> call = service.postRequest("send_message", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc = head.getString("status_desc");
                        // No body fields are read. Success yields code 0 because "000" parses to
                        // 0, with status_desc as the single result, so callers test the code
                        // alone.
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON errors report the exception's hash code.
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status code.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Send the request to reset login password of user.
     * @param mobile The phone number of the device owner.
     * @param password  The new login password.
     * @param uniqueId The key relating the sms code and the device owner.
     * @param validCode The sms verify code of device owner to reset login password.
     * @param callback CallBack2: errCode != 0: error message
     */
    public void setPassword(String mobile, String password, String uniqueId, String validCode,
                            Callback2<String> callback) {
        // No connection gives -1 and the localized message, with no request sent.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        bodyMap.put("mobile", mobile);
        bodyMap.put("password", password);
        // uniqueId is the value returned by sendSmsCode, and validCode is the code the user
        // received; both go with the new password.
        bodyMap.put("unique_id", uniqueId);
        bodyMap.put("valid_code", validCode);
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // The new password travels inside the signed body, in the same request as the code that
        // authorizes it.
        Call<ResponseBody> call = service.postRequest("setpassword", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc = head.getString("status_desc");
                        // Only the head is read; "000" becomes code 0, any other status its own
                        // number, each with status_desc.
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Send the request to modify personal data and update account information in server.
     * @param type The type of the update.
     * @param image The user image data, or null.
     * @param userName The user defined name, sent only when not empty.
     * @param sex The sex of user, male or female.
     * @param area The area of the user locating.
     * @param userSignature The user defined signature.
     * @param weixinId The user defined weixin ID, sent only when not empty.
     * @param callback CallBack2: errCode != 0: error message
     */
    public void updateUser(String type, String image, String userName, String sex, String area,
                           String userSignature, String weixinId, Callback2<String> callback) {
        // Returns -1 immediately when offline.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        // type is put even when null; the optional fields below each have their own inclusion
        // rule.
        bodyMap.put("type", type);
        // image is sent whenever it is non-null, even as an empty string.
        if(image != null) bodyMap.put("image", image);

        // An empty user name is treated like null and left out.
        if(userName != null && !userName.equals("")) bodyMap.put("user_name", userName);
        // Display labels are turned back into the server codes "1" and "2", mirroring getUserInfo;
        // any other non-null value is sent as given.
        if(sex != null && sex.equals("男")) {
            sex = "1";
        } else if(sex != null && sex.equals("女")) {
            sex = "2";
        }
        if(sex != null) bodyMap.put("sex", sex);
        // area and user_signature are sent even when empty, unlike user_name and weixin_id, which
        // are dropped when empty.
        if(area != null) bodyMap.put("area", area);
        if(userSignature != null) bodyMap.put("user_signature", userSignature);
        // weixin_id follows the same rule as user_name: null or empty means the field is absent
        // from the body.
        if(weixinId != null && !weixinId.equals("")) bodyMap.put("weixin_id", weixinId);
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // Sent to user_edit; the reply is checked only for its status.
        Call<ResponseBody> call = service.postRequest("user_edit", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc = head.getString("status_desc");
                        // Success comes back as code 0 with status_desc; no updated profile is
                        // returned, so callers wanting fresh data call getUserInfo again.
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Add and bind a device.
     * @param sn The serial number of the devices to be saved.
     * @param deviceName The user defined name of the deice.
     * @param imei The device's IMEI.
     * @param bluetooth The bluetooth information of the device.
     * @param weixinId The device's weixin_id
     * @param files The device's image data.
     * @param type The device type of bound device.
     * @param useType The use type of device.
     * @param isPush Whether the device supports push; the push id is sent when true.
     * @param online The alive status of the device.
     * @param longitude The current longtude, or null if does not provided.
     * @param latitude The current latitude, or null if does not provided.
     * @param address The current address, or null if does not provided.
     * @param callback CallBack2: errCode != 0: error message
     */
    public void bindDevice(String sn, String deviceName, String imei, String bluetooth,
                           String weixinId, String files, String type, String useType,
                           boolean isPush, boolean online, String longitude, String latitude,
                           String address, Callback2<String> callback) {
        // Returns -1 immediately when offline.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();

        // sn and type are put without checks; the other descriptive fields are put only when
        // non-null.
        bodyMap.put("sn", sn);
        if(deviceName != null) bodyMap.put("device_name", deviceName);
        if(imei != null) bodyMap.put("imei", imei);
        if(bluetooth != null) bodyMap.put("bluetooth", bluetooth);
        if(weixinId != null) bodyMap.put("weixin_id", weixinId);
        if(files != null) bodyMap.put("files", files);
        bodyMap.put("type", type);
        // online_status uses "1" for online and "2" otherwise, the same encoding as
        // updateOnlineStatus but not updateDeviceStatus.
        bodyMap.put("online_status", online ? "1" : "2");
        // use_type is optional and dropped when null.
        if(useType != null) bodyMap.put("use_type", useType);

        // Location is all or nothing: if any one of longitude, latitude or address is null, none
        // of the three is sent.
        if(longitude != null && latitude != null && address != null) {
            bodyMap.put("longitude", longitude);
            bodyMap.put("latitude", latitude);
            bodyMap.put("address", address);
        }

        // Devices with isPush true report device_type "1" and AppPaths.registrationId as push_id;
        // the others report "2" with no push_id.
        if(isPush) {
            bodyMap.put("device_type", "1");
            bodyMap.put("push_id", AppPaths.registrationId);
        } else {
            bodyMap.put("device_type", "2");
        }

        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // Sent to binding without caching; the reply is checked for status only.
        Call<ResponseBody> call = service.postRequest("binding", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc = head.getString("status_desc");
                        // Success yields code 0 from the parsed "000", together with status_desc.
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Send the request for updating the device's status.
     * @param sn The serial number of the device to be saved.
     * @param online The device status.
     * @param callback CallBack2: errCode != 0: error message
     */
    public void updateDeviceStatus(String sn, boolean online,
                                   Callback2<String> callback) {
        // Returns -1 immediately when offline.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        bodyMap.put("sn", sn);
        // device_status is "1" or "0", a different encoding from the online_status field in
        // bindDevice and updateOnlineStatus.
        bodyMap.put("device_status", online ? "1" : "0");
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // Sent to device_update_status; only the reply head is used.
        Call<ResponseBody> call = service.postRequest("device_update_status", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc = head.getString("status_desc");
                        // Status code and description pass straight through; "000" arrives as 0.
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Send the request for updating the device's online status.
     * @param sn The serial number of the device to be saved.
     * @param online The device online status.
     * @param longitude The current longitude information
     * @param latitude The current latitude information
     * @param address The current address information.
     * @param callback CallBack2: errCode != 0: error message
     */
    public void updateOnlineStatus(String sn, boolean online, String longitude, String latitude,
                                   String address, Callback2<String> callback) {
        // Returns -1 immediately when offline.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        bodyMap.put("sn", sn);
        // Same "1" online, "2" otherwise encoding as bindDevice.
        bodyMap.put("online_status", online ? "1" : "2");
        // Unlike bindDevice, the three location fields are put without any null check.
        bodyMap.put("longitude", longitude);
        bodyMap.put("latitude", latitude);
        bodyMap.put("address", address);
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // Sent to device_update_online_status; the reply carries no body fields that are read.
        Call<ResponseBody> call = service.postRequest("device_update_online_status", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc = head.getString("status_desc");
                        // "000" becomes code 0; other statuses pass their number with status_desc.
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Send the request for login to server.
     * @param mobile The phone number of the user.
     * @param usePassword true to login with password, false to login with verify code
     * @param passwordOrCode The password or verify code
     * @param uniqueId The key for saving sms code.
     * @param longitude The current longitude.
     * @param latitude The current latitude.
     * @param callback CallBack2: errCode = 0: uid, status
     *                            errCode != 0: error message
     */
    public void login(String mobile, boolean usePassword, String passwordOrCode, String uniqueId,
                      String longitude, String latitude, Callback2<String> callback) {
        // Returns -1 immediately when offline.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();

        bodyMap.put("mobile", mobile);
        // Same fixed country code as sendSmsCode, so a code login matches the number the code was
        // sent to.
        bodyMap.put("country_code", "0086");
        bodyMap.put("longitude", longitude);
        bodyMap.put("latitude", latitude);
        // The identifier from DeviceIdUtils is sent under the imei key.
        bodyMap.put("imei", DeviceIdUtils.getDeviceId(context));

        // type "2" is a password login and sends only the password. type "1" is a code login and
        // sends the SMS code together with the unique_id from sendSmsCode.
        if(usePassword) {
            bodyMap.put("type", "2");
            bodyMap.put("password", passwordOrCode);
        } else {
            bodyMap.put("type", "1");
            bodyMap.put("valid_code", passwordOrCode);
            bodyMap.put("unique_id", uniqueId);
        }
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // Until login succeeds, the uid placed in the head is whatever the session holds at this
        // point.
        Call<ResponseBody> call = service.postRequest("login", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String uid;
                        String status;

                        if(statusCode.equals("000")) {
                            JSONObject body = rootObject.getJSONObject("body");
                            uid = body.getString("uid");
                            status = body.getString("status");
                            // Success passes uid and status in that order; callers store uid so
                            // later heads carry it.
                            callback.onResult(0, uid, status);
                        } else {
                            statusDesc = head.getString("status_desc");
                            // Failed logins report the server status number and description.
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Query the update information.
     * @param callback CallBack2: errCode = 0: appVersion, forcedToUpgrade, url, createOwner,
     *                                         createTime, releaseNotes
     *                            errCode != 0: error message
     */
    public void getAppVersion(Callback2<String> callback) {
        // Returns -1 immediately when offline.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        // The query has no body fields; the body text is "{}".
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        Call<ResponseBody> call = service.postRequest("app_version_query", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String appVersion;
                        String createOwner;
                        String createTime;
                        String forcedToUpgrade;
                        String releaseNotes;
                        String url;

                        // All six body fields must be present; a missing one throws and is
                        // reported through the catch with the exception's hash code.
                        if(statusCode.equals("000")) {
                            JSONObject body = rootObject.getJSONObject("body");
                            appVersion = body.getString("appVersion");
                            createOwner = body.getString("createOwner");
                            createTime = body.getString("createTime");
                            forcedToUpgrade = body.getString("forcedToUpgrade");
                            releaseNotes = body.getString("releaseNotes");
                            url = body.getString("url");

                            // Callback order differs from the read order: appVersion,
                            // forcedToUpgrade, url, createOwner, createTime, releaseNotes.
                            callback.onResult(0, appVersion, forcedToUpgrade, url, createOwner,
                                    createTime, releaseNotes);
                        } else {
                            statusDesc = head.getString("status_desc");
                            // A non-success status is reported with its number and description.
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Query the bound device information.
     * @param sn The serial number of the bound device
     * @param callback CallBack2: errCode = 0: device_list, or "[]" when the body is null
     *                            errCode != 0: error message
     */
    public void queryDeviceBindingList(String sn, Callback2<String> callback) {
        // Logs the current uid through LogUtil before building the request; this method has no
        // connectivity check, so the request is attempted even offline.
        LogUtil.logBluetoothError("uid:" + UserManager.getInstance().getUserSession().getUid(context));
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        bodyMap.put("sn", sn);
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        Call<ResponseBody> call = service.postRequest("device_binding_list", body);
        // Cached like getUserInfo; the device list can be served through onCacheHit and is parsed
        // exactly as the live reply is.
        new CacheCall<>(call).setUseCache(true).enqueue(new CacheCallback<ResponseBody>() {
            @Override
            public void onCacheHit(String responseString) {
                // Parse the response object
                try {
                    JSONObject rootObject = new JSONObject(responseString);
                    JSONObject head = rootObject.getJSONObject("head");
                    String statusCode = head.getString("status_code");
                    String statusDesc;
                    String deviceList;

                    if(statusCode.equals("000")) {
                        // A JSON null body reads back from getString as the text "null"; that case
                        // yields the empty-array string "[]" instead of failing in getJSONObject.
                        if(rootObject.getString("body").equals("null")) {
                            callback.onResult(0, "[]");
                            // Returns early so the empty-list result is the only callback for this
                            // reply.
                            return;
                        }

                        JSONObject body = rootObject.getJSONObject("body");
                        // device_list is passed on as JSON text for callers to decode.
                        deviceList = body.getString("device_list");
                        callback.onResult(0, deviceList);
                    } else {
                        statusDesc = head.getString("status_desc");
                        callback.onResult(Integer.parseInt(statusCode), statusDesc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors on the cached string report the exception's hash code.
                    callback.onResult(e.hashCode(), e.getMessage());
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String deviceList;

                        if(statusCode.equals("000")) {
                            // Same null-body handling as the cache path, so an empty binding list
                            // looks the same from either source.
                            if(rootObject.getString("body").equals("null")) {
                                callback.onResult(0, "[]");
                                return;
                            }

                            JSONObject body = rootObject.getJSONObject("body");
                            deviceList = body.getString("device_list");
                            // A non-null body gives the device_list text as the single result.
                            callback.onResult(0, deviceList);
                        } else {
                            statusDesc = head.getString("status_desc");
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed call reports -1.
                callback.onResult(-1, t.getMessage());
            }
        });
    }

    /**
     * Query the lost device from server.
     * @param latitude The current latitude.
     * @param longitude The current longitude.
     * @param callback CallBack2: errCode = 0: device_list, device_num; or "[]" when the
     *                                         body is null
     *                            errCode != 0: error message
     */
    public void queryLostDeviceList(String latitude, String longitude,
                                    Callback2<String> callback) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        bodyMap.put("latitude", latitude);
        bodyMap.put("longitude", longitude);
        // radius is fixed at the same value for every query; callers choose only the centre point.
        bodyMap.put("radius", "15000");
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        Call<ResponseBody> call = service.postRequest("device_query_lost_list", body);

        // No cache and no connectivity check; offline callers get -1 through onFailure instead of
        // the localized message.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String deviceList;
                        String deviceNum;

                        if(statusCode.equals("000")) {
                            // The null-body case passes one result, "[]", while the normal case
                            // passes two, device_list and device_num, so callers must check how
                            // many values arrived.
                            if(rootObject.getString("body").equals("null")) {
                                callback.onResult(0, "[]");
                                return;
                            }

                            JSONObject body = rootObject.getJSONObject("body");
                            deviceList = body.getString("device_list");
                            deviceNum = body.getString("device_num");
                            // Both values arrive as text: the list as JSON and the count as a
                            // string.
                            callback.onResult(0, deviceList, deviceNum);
                        } else {
                            statusDesc = head.getString("status_desc");
                            // A non-success status is reported with its number and description.
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Query the service terms from server.
     * @param callback CallBack2: errCode = 0: [service_terms, version, device_type]
     *                            errCode != 0: error message
     */
    public void getServiceTerms(Callback2<String> callback) {
        // Returns -1 immediately when offline.
        if(!NetworkUtils.isNetworkConnected(context)) {
            callback.onResult(-1,
                    context.getString(R.string.err_network_not_available));
            return;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> bodyMap = new TreeMap<>();
        // Empty body "{}"; the server decides what to return.
        String data = gson.toJson(bodyMap);
        RequestBody body = buildRequestBody(data);

        // The server function is named configure; its reply carries service_terms, version and
        // device_type.
        Call<ResponseBody> call = service.postRequest("configure", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(-1, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                        // Parse the response object
                        JSONObject rootObject = new JSONObject(responseString);
                        JSONObject head = rootObject.getJSONObject("head");
                        String statusCode = head.getString("status_code");
                        String statusDesc;
                        String serviceTerms;
                        String version;
                        String deviceType;

                        if(statusCode.equals("000")) {
                            JSONObject body = rootObject.getJSONObject("body");
                            serviceTerms = body.getString("service_terms");
                            version = body.getString("version");
                            deviceType = body.getString("device_type");
                            // Success passes service_terms, version and device_type in that order.
                            callback.onResult(0, serviceTerms, version, deviceType);
                        } else {
                            statusDesc = head.getString("status_desc");
                            // A non-success status is reported with its number and description.
                            callback.onResult(Integer.parseInt(statusCode), statusDesc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(e.hashCode(), e.getMessage());
                    }
                } else {
                    // HTTP errors report the HTTP status and message.
                    callback.onResult(response.code(), response.message());
                }
            }
        });
    }

}
