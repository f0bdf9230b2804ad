/*
 * Parses the send-message response into one ExpressInfo that also carries errno and errmsg. The
 * data object is read only when errno is 0; otherwise every field keeps its default, null for
 * strings and 0 for numbers, so an error still returns an ExpressInfo rather than null. Content
 * goes through ApiClient.decodeHtmlEntities as in the list parser. Any read, JSON or missing-field
 * failure is logged and yields null, which BaseHttpRequest reports as STATUS_NULL_RESULT.
 */
package com.qihoo.express.api;

import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.util.LogUtil;

import java.io.InputStream;

import org.json.JSONObject;

final class SendMsgParser implements StreamParser {

    final SendMsgRequest owner;

    SendMsgParser(SendMsgRequest owner) {
        this.owner = owner;
    }

    @Override
    public final Object parse(InputStream stream, int contentLength, Object extra) {
        ExpressInfo expressInfo = null;
        try {
            String response = ApiClient.readResponseToString(stream, contentLength);
            JSONObject o = new JSONObject(response);
            int errNo = o.getInt("errno");
            String errMsg = o.getString("errmsg");
            // Declared up front with defaults so the single constructor call below serves both the
            // success and the error case.
            JSONObject item = null;
            String msgId = null;
            String toId = null;
            String title = null;
            String content = null;
            int isUpload = 0;
            String signature = null;
            String fileUrl = null;
            String fileName = null;
            String fileType = null;
            String fileHash = null;
            String fileThumb = null;
            String fileShortUrl = null;
            long fileSize = 0;
            int status = 0;
            String createTime = null;
            String updateTime = null;
            // All sixteen fields are required: a reply lacking one key, such as "filethumb",
            // throws and returns null rather than a partial item.
            if (errNo == 0) {
                item = o.getJSONObject("data");
                msgId = item.getString("msgid");
                toId = item.getString("toid");
                title = item.getString("title");
                content = ApiClient.decodeHtmlEntities(item.getString("content"));
                isUpload = item.getInt("isupload");
                signature = item.getString("signature");
                fileUrl = item.getString("fileurl");
                fileName = item.getString("filename");
                fileType = item.getString("filetype");
                fileHash = item.getString("filehash");
                fileThumb = item.getString("filethumb");
                fileShortUrl = item.getString("fileshorturl");
                fileSize = item.getLong("filesize");
                status = item.getInt("status");
                createTime = item.getString("createtime");
                updateTime = item.getString("updatetime");
            }
            expressInfo = new ExpressInfo(errNo, errMsg, msgId, toId, title, content,
                    isUpload, signature, fileUrl, fileName, fileType,
                    fileHash, fileThumb, fileShortUrl, fileSize, status, createTime, updateTime);
        } catch (Exception e) {
            LogUtil.error("HttpHelper", e.toString());
        }
        return expressInfo;
    }
}
