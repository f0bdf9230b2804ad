/*
 * Parses the new-message list response into an ExpressListResult. errno and errmsg are always
 * read; on errno 0 it builds one ExpressInfo per element of the data array, each from sixteen
 * fields, with content passed through ApiClient.decodeHtmlEntities. The extra argument, filled by
 * BaseHttpRequest from its userData, is carried into the result unchanged. Any exception,
 * including one missing field in a single item, discards the whole list, is logged and returns
 * null.
 */
package com.qihoo.express.api;

import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.model.ExpressListResult;
import com.qihoo.express.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class NewMsgListParser implements StreamParser {
    final NewMsgRequest owner;

    NewMsgListParser(NewMsgRequest owner) {
        this.owner = owner;
    }

    @Override
    public final Object parse(InputStream stream, int contentLength, Object extra) {
        ExpressListResult expressList = null;
        try {
            String response = ApiClient.readResponseToString(stream, contentLength);
            JSONObject o = new JSONObject(response);
            int errNo = o.getInt("errno");
            String errMsg = o.getString("errmsg");
            // Starts empty, so an error response and an empty data array both give a result with
            // an empty list rather than null.
            List<ExpressInfo> items = new ArrayList<>();
            if (errNo == 0) {
                JSONArray dataAry = o.getJSONArray("data");
                // Items keep server order; a data array of three objects yields entries at indices
                // 0 to 2 in that same order.
                for (int i = 0; i < dataAry.length(); i++) {
                    JSONObject item = dataAry.getJSONObject(i);
                    String msgId = item.getString("msgid");
                    String toId = item.getString("toid");
                    String title = item.getString("title");
                    String content = ApiClient.decodeHtmlEntities(item.getString("content"));
                    int isUpload = item.getInt("isupload");
                    String signature = item.getString("signature");
                    String fileUrl = item.getString("fileurl");
                    String fileName = item.getString("filename");
                    String fileType = item.getString("filetype");
                    String fileHash = item.getString("filehash");
                    String fileThumb = item.getString("filethumb");
                    String fileShortUrl = item.getString("fileshorturl");
                    // filesize is read as a long and isupload and status as ints; a value that
                    // cannot be read as a number throws and fails the whole parse.
                    long fileSize = item.getLong("filesize");
                    int status = item.getInt("status");
                    String createTime = item.getString("createtime");
                    String updateTime = item.getString("updatetime");
                    ExpressInfo expressItem = new ExpressInfo(msgId, toId, title, content,
                            isUpload, signature, fileUrl, fileName, fileType,
                            fileHash, fileThumb, fileShortUrl, fileSize, status, createTime, updateTime);
                    items.add(expressItem);
                }
            }
            expressList = new ExpressListResult(errNo, errMsg, extra, items);
        } catch (Exception e) {
            LogUtil.error("HttpHelper", e.toString());
        }
        return expressList;
    }
}
