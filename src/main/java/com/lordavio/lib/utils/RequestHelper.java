/*
 * Sends HTTP requests through one lazily built OkHttp client shared by every method here.
 * createRequest posts a map as JSON with app, device and token headers. It then unwraps the
 * server's code, message and data envelope into a RequestCallback. burningPoint builds an event
 * log entry from device information and the static userId and serialises it. It hands the result
 * to requestBurningPoint, which posts it as a multipart form and only logs the reply.
 */
package com.lordavio.lib.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lordavio.lib.Core;
import com.lordavio.lib.manager.DeviceInfoManager;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <b>类描述：</b> HTTP请求帮助类<br>
 */
public class RequestHelper {

    /**
     * Copied into the uid field of each event log entry that burningPoint builds.
     */
    public static int userId = 0;

    /**
     * Sent unchanged as the Authorization header by createRequest; it stays empty until a caller
     * assigns a token.
     */
    public static String accessToken = "";

    private static OkHttpClient okHttpClient;

    private static final long DEFAULT_CONNECT_TIMEOUT = 10; // second

    private static final long DEFAULT_READ_TIMEOUT = 30; // second

    private static final long DEFAULT_WRITE_TIMEOUT = 30; // second

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            initHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Calling this again replaces the shared client; timeouts are 10 s to connect and 30 s to read
     * or write.
     */
    public static void initHttpClient() {
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // 设置连接超时时间
        httpClientBuilder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);

        // 设置写入超时时间
        httpClientBuilder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);

        // 设置读取超时时间
        httpClientBuilder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);

        // 使用系统默认的证书校验与主机名校验
        okHttpClient = httpClientBuilder.build();
    }


    public static void createRequest(final String url, final HashMap parameter, final RequestCallback callback) {
        if (okHttpClient == null) {
            initHttpClient();
        }

        String paramString = JSON.toJSONString(parameter);

        String version = Core.getInstance().getAppVersion();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramString);
        // Repeated-Submission carries the current time in milliseconds, so each request gets a
        // fresh value. App-Version and App-client-version both come from getAppVersion.
        Request request = new Request.Builder()
                .addHeader("Repeated-Submission", "" + new Date().getTime())
                .addHeader("App-Version", Core.getInstance().getAppVersion())
                .addHeader("App-Channel", Core.getInstance().getChannelId())
                .addHeader("App-GameId", Core.getInstance().getGameId())
                .addHeader("App-DeviceNum", DeviceInfoManager.getInstance().getDeviceId())
                .addHeader("App-client-version", version)
                .addHeader("Authorization", accessToken)
                .url(url)
                .post(requestBody)
                .build();

        Log.d("[BaseSdkManager]", "createRequest => " + url);
        Log.d("[BaseSdkManager]", "paramString => " + paramString);
        // enqueue returns at once and both callbacks run on an OkHttp worker thread, so callers
        // must not touch views directly from them.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("[BaseSdkManager]", "onFailure => " + e.getMessage());
                callback.onFailure(e.getMessage(), 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String responseContent = response.body().string();

                Log.d("[BaseSdkManager]", "onResponse => " + responseContent);

                int statusCode = response.code();

                // Only 2xx statuses are parsed; anything else reports the HTTP reason phrase and
                // status, e.g. a 404 reply gives onFailure(message, 404).
                if (statusCode >= 200 && statusCode < 300) {

                    HashMap data = JSON.parseObject(responseContent, HashMap.class);

                    // The reply must be a JSON object with a numeric code, plus message when code
                    // is not 200; a missing key throws inside this callback.
                    int code = Integer.parseInt(data.get("code").toString());

                    if (code != 200) {
                        String msg = data.get("message").toString();
                        callback.onFailure(msg, code);
                    } else {

                        String jsonString = Objects.toString(data.get("data"), "");

                        // data 可能是对象、数组或普通值，依次尝试解析
                        try {
                            // Fallbacks in order: an object becomes the map itself, an array of
                            // objects becomes a list under key data, and anything failing both
                            // becomes the text under data. For example, data [{"a":1}] fails the
                            // first parse and yields a map whose data entry is that list.
                            HashMap jsonHashMap = JSON.parseObject(jsonString, HashMap.class);
                            callback.onSuccess(jsonHashMap);
                        } catch (Exception e) {
                            try {
                                List jsonList = JSON.parseArray(jsonString, HashMap.class);
                                callback.onSuccess(new HashMapBuilder().put("data", jsonList).build());
                            } catch (Exception ex) {
                                callback.onSuccess(new HashMapBuilder().put("data", jsonString).build());
                            }
                        }
                    }
                } else {
                    callback.onFailure(response.message(), statusCode);
                }
            }
        });
    }


    /**
     * Posts a form with a fixed appName and the JSON text under json, without the headers
     * createRequest adds; the outcome is only logged, so callers get no result.
     */
    public static void requestBurningPoint(String url, String burningPoint) {

        Log.d("[requestBurningPoint]", "burningPoint => " + burningPoint);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("appName", "wf_tthy")
                .addFormDataPart("json", burningPoint)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("[requestBurningPoint]", "onFailure => " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d("[requestBurningPoint]", "onResponse => " + response.body().string());
            }
        });
    }

    private static HashMap loginInfo;

    /**
     * Builds deviceid, plateform, subplateform, version, channel, client, os and logs from
     * DeviceInfoManager's map, so that map's keys must match those read here; a missing key only
     * yields a null value. logs always holds one entry stamped with the current millisecond time
     * and userId, and a null content is sent as an empty map.
     */
    public static void burningPoint(String eventid, HashMap content) {

        HashMap deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();

        HashMap<Object, Object> params = new HashMapBuilder()
                .put("deviceid", deviceInfo.get("deviceId"))
                .put("plateform", deviceInfo.get("platform"))
                .put("subplateform", "")
                .put("version", deviceInfo.get("appVersion"))
                .put("channel", deviceInfo.get("appChannel"))
                .put("client", deviceInfo.get("model"))
                .put("os", deviceInfo.get("os"))
                .build();

        params.put("logs", new HashMap[]{
                new HashMapBuilder().put("uid", RequestHelper.userId)
                        .put("eventid", eventid)
                        .put("begintime", new Date().getTime())
                        .put("ip", deviceInfo.get("ip"))
                        .put("net", deviceInfo.get("net"))
                        .put("lon", deviceInfo.get("lon"))
                        .put("lat", deviceInfo.get("lat"))
                        .put("eventcontent", content == null ? new HashMap() : content)
                        .build()
        });


        String fullyBurningPoint = JSON.toJSONString(params);

        String url = "https://log-center.example/am/log/v1/json";

        requestBurningPoint(url, fullyBurningPoint);

    }


}
