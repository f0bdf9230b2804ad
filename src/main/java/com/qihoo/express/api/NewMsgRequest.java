/*
 * Second step of fetching new messages. A successful prior BaseResult's data becomes the _t
 * parameter of a signed Main.getNewMsg GET URL for messages after lastMsgId. That URL then runs on
 * TaskExecutor with NewMsgListParser. A null, empty or unsuccessful prior result reaches the
 * listener as a null holder, and no request is made.
 */
package com.qihoo.express.api;

import com.qihoo.express.MyApplication;
import com.qihoo.express.model.BaseResult;

import java.util.ArrayList;
import java.util.List;

final class NewMsgRequest extends ResultCallbackAdapter {
    private final String lastMsgId;
    private final TaskListener callback;

    NewMsgRequest(String lastMsgId, TaskListener callback) {
        this.lastMsgId = lastMsgId;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultHolder result) {
        if (result != null && result.getData() != null) {
            BaseResult br = (BaseResult) result.getData();
            if (br.isSuccess()) {
                List<KeyValuePair> params = new ArrayList<>();
                params.add(new KeyValuePair("method", "Main.getNewMsg"));
                params.add(new KeyValuePair("toid", MyApplication.getInstance().getToId()));
                params.add(new KeyValuePair("devid", MyApplication.getInstance().getHashedDeviceId()));
                params.add(new KeyValuePair("lastmsgid", lastMsgId));
                params.add(new KeyValuePair("verion", MyApplication.getInstance().getVersionName()));
                params.add(new KeyValuePair("_t", br.getData().toString()));

                String url = ApiClient.buildSignedUrl(params);
                NewMsgListParser parser = new NewMsgListParser(this);
                // userData is null, so the ExpressListResult built by the parser carries null as
                // its extra value.
                HttpGetRequest request = new HttpGetRequest(url,
                        ApiClient.wrapWithLoginCheck(callback), parser, null);
                TaskExecutor.getInstance().execute(request);
            } else {
                callback.onResult(null);
            }
        } else {
            callback.onResult(null);
        }
    }
}
