package com.lorsalin.framelibs.Global.Other;

import android.os.Looper;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Calls the school server at BaseApplication.baseUrlArray[0] + path through the application's
 * shared client (its cookie store keeps the login session). Every answer reads
 * {"code":0,"message":"...","data":...}: code 0 gives onSuccess(data), any other code
 * onFailure(message).
 */
public class BaseWebAPI {

    private static final String NETWORK_ERROR = "网络连接失败，请检查网络";
    private static final Gson gson = new Gson();

    /** path: an API path with its "?k=v&..." query. */
    public void get(String path, APIResponse<?> response) {
        response.onStart();
        BaseApplication.fetchHttpClient().get(BaseApplication.baseUrlArray[0] + path, new Handler(response));
    }

    /** params: a "k=v&k=v" form body, sent as it is. */
    public void post(String path, String params, APIResponse<?> response) {
        response.onStart();
        BaseApplication.fetchHttpClient().post(null, BaseApplication.baseUrlArray[0] + path,
                new ByteArrayEntity(params.getBytes(StandardCharsets.UTF_8)),
                "application/x-www-form-urlencoded; charset=UTF-8", new Handler(response));
    }

    private static class Handler extends AsyncHttpResponseHandler {
        private final APIResponse<Object> response;

        @SuppressWarnings("unchecked")
        Handler(APIResponse<?> response) {
            super(Looper.getMainLooper());
            this.response = (APIResponse<Object>) response;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            boolean ok;
            String message;
            Object data = null;
            try {
                Map<?, ?> answer = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
                ok = ((Number) answer.get("code")).intValue() == 0;
                message = (String) answer.get("message");
                if (ok) {
                    data = convert(gson.toJson(answer.get("data")));
                }
            } catch (RuntimeException e) {
                // not an answer of the server's format
                onFailure(statusCode, headers, body, e);
                return;
            }
            if (ok) {
                response.onSuccess(data);
            } else {
                response.onFailure(message);
            }
            response.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            response.onFailure(NETWORK_ERROR);
            response.onFinish();
        }

        /** data as JSON text, converted to the type argument of the anonymous APIResponse subclass. */
        private Object convert(String text) {
            Type superType = response.getClass().getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (type != Object.class && type != String.class && (type instanceof Class || type instanceof ParameterizedType)) {
                    return gson.fromJson(text, type);
                }
            }
            return text;
        }
    }
}
