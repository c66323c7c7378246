/*
 * Stand-in for the OkGo HTTP client library: a POST request built in a chain and sent
 * asynchronously through OkHttp. The body is the JSON given to upJson, else the params as a
 * multipart form (when isMultipart(true) or a file is present) or as a url-encoded form.
 * The body's own Content-Type always wins over a Content-Type header given by the caller.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String url;
    private Object tag;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final HttpParams params = new HttpParams();
    private String json;
    private boolean multipart;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> headers(HttpHeaders httpHeaders) {
        headers.putAll(httpHeaders.headersMap);
        return this;
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    public PostRequest<T> params(HttpParams httpParams) {
        params.urlParamsMap.putAll(httpParams.urlParamsMap);
        params.fileParamsMap.putAll(httpParams.fileParamsMap);
        return this;
    }

    private RequestBody buildBody() {
        if (json != null) {
            return RequestBody.create(JSON, json);
        }
        if (multipart || !params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
                File file = e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                builder.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
            return builder.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return form.build();
    }

    /** Sends the request; the callback runs on OkHttp's thread. */
    public void execute(final Callback<T> callback) {
        // Unlike OkGo, which delivers results on the main thread, onSuccess and onError are called
        // here on OkHttp's thread.
        Request.Builder builder = new Request.Builder().url(url).tag(tag).post(buildBody());
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (!"Content-Type".equalsIgnoreCase(e.getKey())) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        // Only the global count from OkGo is used here; the library's request can also set its own
        // with retryCount.
        final int maxRetries = OkGo.getInstance().getRetryCount();
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries < maxRetries && !call.isCanceled()) {
                    retries++;
                    call.clone().enqueue(this);
                } else {
                    callback.onError(Response.<T>error(e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response reply) {
                T body = null;
                Throwable error = null;
                try {
                    if (reply.isSuccessful()) {
                        body = callback.convertResponse(reply);
                    } else {
                        error = new IOException("HTTP " + reply.code() + " " + reply.message());
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    reply.close();
                }
                if (error != null) {
                    callback.onError(Response.<T>error(error));
                } else {
                    callback.onSuccess(Response.success(body));
                }
            }
        });
    }
}
