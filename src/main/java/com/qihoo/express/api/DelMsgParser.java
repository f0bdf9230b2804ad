/*
 * Parses the delete-messages response into a BaseResult whose data is Boolean true on errno 0 and
 * null otherwise; any failure is logged and returns null.
 */
package com.qihoo.express.api;

import com.qihoo.express.model.BaseResult;
import com.qihoo.express.util.LogUtil;

import java.io.InputStream;

import org.json.JSONObject;

final class DelMsgParser implements StreamParser {
    final DelMsgRequest owner;

    DelMsgParser(DelMsgRequest owner) {
        this.owner = owner;
    }

    @Override
    public final Object parse(InputStream stream, int contentLength, Object extra) {
        BaseResult baseResult = null;
        try {
            String response = ApiClient.readResponseToString(stream, contentLength);
            JSONObject o = new JSONObject(response);
            int errNo = o.getInt("errno");
            String errMsg = o.getString("errmsg");
            // Example: {"errno":3,"errmsg":"x"} gives BaseResult(3, "x", null); no data field is
            // read from the JSON at all.
            Boolean data = errNo == 0 ? true : null;
            baseResult = new BaseResult(errNo, errMsg, data);
        } catch (Exception e) {
            LogUtil.error("HttpHelper", e.toString());
        }
        return baseResult;
    }
}
