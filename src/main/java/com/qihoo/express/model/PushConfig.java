/*
 * Parses the push server's configuration reply into an address, port, user, password and client-id
 * prefix. parse is the only way to build an instance. Unlike FileInfo.parse, it returns null on
 * any failure instead of an error object.
 */
package com.qihoo.express.model;

import com.qihoo.express.api.ResponseKeys;
import com.qihoo.express.util.LogUtil;

import org.json.JSONObject;

public final class PushConfig extends BaseResult {
    private static final long serialVersionUID = -3239190006283703749L;

    /**
     * These five fields are package-private, so other classes in this package can read them
     * directly as well as through the getters.
     */
    String ip;
    String port;
    String user;
    String password;
    String cidPrefix;

    private PushConfig(int errno, String errMsg, String ip, String port, String user, String password, String cidPrefix) {
        super(errno, errMsg, null);
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
        this.cidPrefix = cidPrefix;
    }

    public static PushConfig parse(String str) {
        // Stays null when anything below throws, so callers must check for null before calling
        // isSuccess.
        PushConfig c = null;
        try {
            JSONObject o = new JSONObject(str);
            int errno = o.getInt(ResponseKeys.ERRNO);
            String errMsg = o.getString(ResponseKeys.ERRMSG);
            String ip = null;
            String port = null;
            String user = null;
            String password = null;
            String cidPrefix = null;
            // A non-zero errno still yields an object, with all five connection fields null.
            if (errno == 0) {
                JSONObject data = o.getJSONObject(ResponseKeys.DATA);
                ip = data.getString(ResponseKeys.IP);
                // The port is kept as text, and callers must parse it themselves.
                port = data.getString(ResponseKeys.PORT);
                user = data.getString(ResponseKeys.USER);
                password = data.getString(ResponseKeys.PASSWORD);
                cidPrefix = data.getString(ResponseKeys.CID_PREFIX);
            }
            c = new PushConfig(errno, errMsg, ip, port, user, password, cidPrefix);
        } catch (Exception e) {
            LogUtil.debug("PushConfigModel", e.toString());
        }
        return c;
    }

    private void setUser(String user) {
        this.user = user;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    private void setCidPrefix(String cidPrefix) {
        this.cidPrefix = cidPrefix;
    }

    private void setIp(String ip) {
        this.ip = ip;
    }

    private void setPort(String port) {
        this.port = port;
    }

    public final String getUser() {
        return this.user;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getCidPrefix() {
        return this.cidPrefix;
    }

    public final String getIp() {
        return this.ip;
    }
    
    public final String getPort() {
        return this.port;
    }
}
