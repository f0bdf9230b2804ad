/*
 * Second step of deleting messages. It receives the result of a prior request and uses that
 * BaseResult's data as the _t parameter. It then builds a signed Main.delMultiMsg GET URL listing
 * the message ids and runs it on TaskExecutor, with DelMsgParser parsing and the caller's
 * listener, wrapped by ApiClient.wrapWithLoginCheck, receiving the outcome. A missing or failed
 * prior result goes straight to the listener as null.
 */
package com.qihoo.express.api;

import com.qihoo.express.MyApplication;
import com.qihoo.express.model.BaseResult;
import com.qihoo.express.model.ExpressInfo;

import java.util.ArrayList;
import java.util.List;

final class DelMsgRequest extends ResultCallbackAdapter {
    /**
     * Raw list whose elements must be ExpressInfo; it must also be non-empty, since onResult reads
     * element 0 unconditionally.
     */
    private final List msgs;
    private final TaskListener callback;

    DelMsgRequest(List msgs, TaskListener callback) {
        this.msgs = msgs;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultHolder r) {
        if (r == null || r.getData() == null) {
            callback.onResult(null);
            return;
        }
        BaseResult br = (BaseResult) r.getData();
        if (br.isSuccess()) {
            List<KeyValuePair> params = new ArrayList<>();
            params.add(new KeyValuePair("method", "Main.delMultiMsg"));
            params.add(new KeyValuePair("toid", MyApplication.getInstance().getToId()));
            params.add(new KeyValuePair("devid", MyApplication.getInstance().getHashedDeviceId()));
            // Joins ids with commas and no trailing separator, e.g. ids 5, 8, 9 give "5,8,9".
            StringBuffer msgids = new StringBuffer();
            msgids.append(((ExpressInfo) msgs.get(0)).getMsgId());
            for (int i = 1; i < msgs.size(); i++) {
                msgids.append("," + ((ExpressInfo) msgs.get(i)).getMsgId());
            }
            params.add(new KeyValuePair("msgidlist", msgids.toString()));
            params.add(new KeyValuePair("verion", MyApplication.getInstance().getVersionName()));
            params.add(new KeyValuePair("_t", br.getData().toString()));
            String url = ApiClient.buildSignedUrl(params);
            DelMsgParser parser = new DelMsgParser(this);
            HttpGetRequest request = new HttpGetRequest(url,
                    ApiClient.wrapWithLoginCheck(callback), parser, null);
            TaskExecutor.getInstance().execute(request);
        } else {
            callback.onResult(null);
        }
    }
}
