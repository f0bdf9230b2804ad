/*
 * Second step of device registration: it receives the server-time answer and, when that succeeded,
 * sends Main.bindDevice with the time as _t. The bind answer is parsed by a BindResponseParser
 * built with this object and goes straight to the outer callback. A failed or missing time answer
 * skips the bind and reports null.
 */
package com.qihoo.express.api;

import com.qihoo.express.MyApplication;
import com.qihoo.express.model.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds this device once the server time has come back: a new device id gets a box (toid, tokey,
 * push token), a known one gets its current box. The ArticleItem goes to the callback.
 */
final class GetDeviceCallback extends ResultCallbackAdapter {
    private final TaskListener callback;

    GetDeviceCallback(TaskListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultHolder result) {
        if (result != null && result.getData() != null) {
            BaseResult br = (BaseResult) result.getData();
            if (br.isSuccess()) {
                List<KeyValuePair> params = new ArrayList<>();
                params.add(new KeyValuePair("method", "Main.bindDevice"));
                params.add(new KeyValuePair("toid", MyApplication.getInstance().getToId()));
                params.add(new KeyValuePair("devid", MyApplication.getInstance().getHashedDeviceId()));
                params.add(new KeyValuePair("verion", MyApplication.getInstance().getVersionName()));
                // Whatever type the time data holds is sent as its toString text.
                params.add(new KeyValuePair("_t", br.getData().toString()));
                String url = ApiClient.buildSignedUrl(params);
                BindResponseParser parser = new BindResponseParser(this);
                // The outer callback is not wrapped in LoginCheckListener, so an errno 103 answer
                // to the bind does not start another registration.
                HttpGetRequest request = new HttpGetRequest(url, callback, parser, null);
                TaskExecutor.getInstance().execute(request);
                // This return limits the null report below to the failure paths.
                return;
            }
        }
        callback.onResult(null);
    }
}
