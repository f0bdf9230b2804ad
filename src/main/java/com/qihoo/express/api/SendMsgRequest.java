/*
 * Second step of sending a message. After a prior request succeeds, its BaseResult data becomes
 * the _t parameter of a signed Main.sendMsg GET URL carrying the sender id, the permit code and
 * the message's attachment details. File URL, name and thumbnail go through encrypted, while the
 * title is DES-encrypted and Base64-encoded directly. The request runs on TaskExecutor with
 * SendMsgParser and the message as userData. A failed prior step reports STATUS_ERROR with the
 * message attached, so the listener gets the message back either way.
 */
package com.qihoo.express.api;

import android.text.TextUtils;

import com.qihoo.express.MyApplication;
import com.qihoo.express.model.BaseResult;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.util.Base64Util;
import com.qihoo.express.util.DesCipher;

import java.util.ArrayList;
import java.util.List;

final class SendMsgRequest extends ResultCallbackAdapter {
    private final String fromId;
    private final String permitCode;
    private final ExpressInfo msg;
    private final TaskListener callback;

    SendMsgRequest(String fromId, String permitCode, ExpressInfo msg,TaskListener callback) {
        this.fromId = fromId;
        this.permitCode = permitCode;
        this.msg = msg;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultHolder result) {
        if (result != null && result.getData() != null) {
            BaseResult br = (BaseResult) result.getData();
            if (br.isSuccess()) {
                List<KeyValuePair> params = new ArrayList<>();
                params.add(new KeyValuePair("method", "Main.sendMsg"));
                params.add(new KeyValuePair("toid", MyApplication.getInstance().getToId()));
                params.add(new KeyValuePair("devid", MyApplication.getInstance().getHashedDeviceId()));
                params.add(new KeyValuePair("verion", MyApplication.getInstance().getVersionName()));
                params.add(new KeyValuePair("_t", br.getData().toString()));
                params.add(new KeyValuePair("fromid",fromId));//发件人ID
                params.add(new KeyValuePair("permitcode",permitCode));//授权码
                // An empty or null file URL marks the message as having no attachment, yet the
                // file fields below are still sent, as empty strings or defaults.
                String hasattach = TextUtils.isEmpty(msg.getFileUrl()) ?"0":"1";
                params.add(new KeyValuePair("hasattach",hasattach));//有否附件 1:有 0:无
                params.add(new KeyValuePair("isupload","1"));//是否上传 1：是 0：否
                params.add(new KeyValuePair("fileurl", encrypted(msg.getFileUrl())));//附件URL
                params.add(new KeyValuePair("filehash",msg.getFileHash()));//文件哈希
                params.add(new KeyValuePair("filename",encrypted(msg.getFileName())));//文件名
                params.add(new KeyValuePair("filetype",msg.getFileType() == null ? "jpg":msg.getFileType()));//文件类型 如 jpg
                params.add(new KeyValuePair("filesize","" + msg.getFileSize()));//文件大小
                params.add(new KeyValuePair("filethumb",encrypted(msg.getFileThumb())));//缩略图加密串
                // The title must be non-null: unlike the file fields it does not go through
                // encrypted, so a null title throws here before the request is queued.
                params.add(new KeyValuePair("title",Base64Util.encode(DesCipher.encrypt(msg.getTitle().getBytes()))));//标题信息
                params.add(new KeyValuePair("signature",""));//签名信息
                params.add(new KeyValuePair("content",""));//信息内容
                params.add(new KeyValuePair("flag","1"));
                String url = ApiClient.buildSignedUrl(params);
                SendMsgParser parser = new SendMsgParser(this);
                // msg is the userData, so BaseHttpRequest puts it into the holder passed to the
                // wrapped listener on every outcome.
                HttpGetRequest request = new HttpGetRequest(url,ApiClient.wrapWithLoginCheck(callback), parser, msg);
                TaskExecutor.getInstance().execute(request);
                // Returning skips the error report below, which is reached only when the prior
                // result is null, has no data or is unsuccessful.
                return;
            }
        }
        callback.onResult(new ResultHolder(null, BaseHttpRequest.STATUS_ERROR, msg));
    }

    /** Base64 of the DES text; an empty or missing value is sent empty. */
    private static String encrypted(String text) {
        // getBytes uses the platform default charset, so the encrypted bytes of non-ASCII names
        // depend on it.
        return TextUtils.isEmpty(text) ? "" : Base64Util.encode(DesCipher.encrypt(text.getBytes()));
    }
}
