/*
 * Turns the device-binding response JSON into an ArticleItem. errno and errmsg are always read;
 * the data fields are read only when errno is 0, so a server error still yields an item with null
 * fields. Any read or JSON failure is logged and yields null, which BaseHttpRequest reports as
 * STATUS_NULL_RESULT.
 */
package com.qihoo.express.api;

import com.qihoo.express.model.ArticleItem;
import com.qihoo.express.util.LogUtil;

import java.io.InputStream;

import org.json.JSONObject;

final class BindResponseParser implements StreamParser {
    final GetDeviceCallback owner;

    BindResponseParser(GetDeviceCallback owner) {
        this.owner = owner;
    }

    @Override
    public final Object parse(InputStream stream, int contentLength, Object extra) {
        ArticleItem articleItem = null;
        try {
            String response = ApiClient.readResponseToString(stream, contentLength);
            JSONObject o = new JSONObject(response);
            int errNo = o.getInt("errno");
            String errMsg = o.getString("errmsg");
            String toId = null;
            String devId = null;
            String pushToken = null;
            String toKey = null;
            String permitCode = null;
            String createTime = null;
            boolean needPermit = false;
            if (errNo == 0) {
                JSONObject item = o.getJSONObject("data");
                toId = item.getString("toid");
                devId = item.getString("devid");
                // The devtype value is stored in the slot named pushToken.
                pushToken = item.getString("devtype");
                toKey = item.getString("tokey");
                permitCode = item.getString("permitcode");
                createTime = item.getString("createtime");
                // Compared as text: only exactly "0" gives false, while any other value, such as
                // "1" or "", gives true.
                needPermit = !"0".equals(item.getString("needpermit"));
            }
            articleItem = new ArticleItem(errNo, errMsg, toId, devId, pushToken, toKey, needPermit, permitCode, createTime);
        } catch (Exception e) {
            LogUtil.error("HttpHelper", e.toString());
        }
        return articleItem;
    }
}
