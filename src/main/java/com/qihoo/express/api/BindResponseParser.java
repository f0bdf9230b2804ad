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
            String devToken = null;
            String toKey = null;
            String permitCode = null;
            String signedTime = null;
            boolean needVerify = false;
            if (errNo == 0) {
                JSONObject item = o.getJSONObject("data");
                toId = item.getString("toid");
                devId = item.getString("devid");
                devToken = item.getString("devtype");
                toKey = item.getString("tokey");
                permitCode = item.getString("permitcode");
                signedTime = item.getString("createtime");
                needVerify = !"0".equals(item.getString("needpermit"));
            }
            articleItem = new ArticleItem(errNo, errMsg, toId, devId, devToken, toKey, needVerify, permitCode, signedTime);
        } catch (Exception e) {
            LogUtil.error("HttpHelper", e.toString());
        }
        return articleItem;
    }
}
