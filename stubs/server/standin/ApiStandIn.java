/*
 * Stand-in for the express API server, http://api.express.example/api/ (ApiClient), with its state
 * in Boxes (memory).
 *
 * Calls: GET /api/?method=M&k1=v1&...&kn=vn&sign=S, values URL-encoded (UTF-8), where
 * S = md5hex("method=M&k1=v1&...&kn=vn" + "YOUR_API_SIGN_KEY") over the decoded values in URL order;
 * a missing or wrong sign answers errno 101. Answers are JSON {"errno":N,"errmsg":"...","data":...}.
 * - Main.getTime: data = server time (Unix seconds, as text).
 * - Main.bindDevice, Main.getNewMsg, Main.sendMsg, Main.delMultiMsg carry that time as _t; one
 *   more than 300 s off answers errno 108.
 * - All but getTime and bindDevice need toid and devid of a bound device, else errno 103.
 * - Main.bindDevice (devid, verion): data {toid, devid, devtype = push token, tokey, permitcode,
 *   needpermit "0"/"1", createtime}; a new devid gets a new box, a known one its box.
 * - Main.getPushConfig: data {ip = this machine's broker, port 1883, u, p, cid_pre}.
 * - Main.getNewMsg (lastmsgid): data = messages of the box with msgid > lastmsgid that other
 *   senders sent, newest first; Main.delMultiMsg (msgidlist "id,id"): drops them.
 * - Main.sendMsg: title, fileurl, filename, filethumb are Base64(DES/ECB/PKCS5Padding, key ASCII
 *   "YOUR_DES"); permitcode is md5hex of the box's permit code when the box needs one (else errno
 *   107); stores the message (isupload 1) and answers it as data; the notice
 *   {"msgid":"<id>","toid":"<toid>"} goes to /notice/android/<push token>.
 * - Main.updateTokey (tokey): errno 0, 102 illegal (not 8-20 of A-Z a-z 0-9 _), 105 taken,
 *   109 after 3 changes. Main.updatePermit (needpermit 1/0, permitcode Base64 DES): errno 106
 *   when needed and not 4-16 characters.
 * Times (_t, createtime) are Unix seconds as text; msgids are increasing numbers as text.
 * Set down = true to answer 503, as a server that is down.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiStandIn implements HttpHandler {
    static final String SIGN_KEY = "YOUR_API_SIGN_KEY";
    static final byte[] DES_KEY = "YOUR_DES".getBytes();
    private static final List<String> TIMED = Arrays.asList("Main.bindDevice", "Main.getNewMsg", "Main.sendMsg",
            "Main.delMultiMsg");

    /** While true every call answers 503, as a server that is down. */
    public static volatile boolean down;

    private final StandIn standIn;

    ApiStandIn(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (down) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            Map<String, String> q = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            StringBuilder signed = new StringBuilder();
            String sign = null;
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (k.equals("sign")) {
                    sign = v;
                    continue;
                }
                signed.append(signed.length() > 0 ? "&" : "").append(k).append('=').append(v);
                q.put(k, v);
            }
            JSONObject answer;
            if (sign == null || !sign.equals(Boxes.md5(signed + SIGN_KEY))) {
                answer = error(101, "bad sign");
            } else {
                answer = call(q.getOrDefault("method", ""), q);
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    private JSONObject call(String method, Map<String, String> q) throws Exception {
        if (method.equals("Main.getTime")) {
            return ok(String.valueOf(Boxes.now()));
        }
        if (TIMED.contains(method)) {
            long t;
            try {
                t = Long.parseLong(q.getOrDefault("_t", ""));
            } catch (NumberFormatException e) {
                return error(108, "no time");
            }
            if (Math.abs(Boxes.now() - t) > 300) {
                return error(108, "time expired");
            }
        }
        String devid = q.getOrDefault("devid", "");
        if (method.equals("Main.bindDevice")) {
            if (devid.isEmpty()) {
                return error(100, "no devid");
            }
            Boxes.Box b = Boxes.bind(devid, q.get("verion"));
            synchronized (Boxes.class) {
                return ok(new JSONObject().put("toid", b.toid).put("devid", b.devid).put("devtype", b.pushToken)
                        .put("tokey", b.tokey).put("permitcode", b.permit).put("needpermit", b.needPermit ? "1" : "0")
                        .put("createtime", String.valueOf(b.createTime)));
            }
        }
        Boxes.Box box = Boxes.device(q.getOrDefault("toid", ""), devid);
        if (box == null) {
            return error(103, "device not bound");
        }
        switch (method) {
            case "Main.getPushConfig":
                return ok(new JSONObject().put("ip", standIn.address).put("port", String.valueOf(StandIn.BROKER_PORT))
                        .put("u", box.toid).put("p", box.pushPassword).put("cid_pre", "a_"));
            case "Main.getNewMsg": {
                long last;
                try {
                    last = Long.parseLong(q.getOrDefault("lastmsgid", "0"));
                } catch (NumberFormatException e) {
                    last = 0;
                }
                JSONArray list = new JSONArray();
                for (Boxes.Msg m : Boxes.after(box, last)) {
                    list.put(Boxes.json(m));
                }
                return ok(list);
            }
            case "Main.delMultiMsg":
                Boxes.delete(box, Arrays.asList(q.getOrDefault("msgidlist", "").split(",")));
                return ok(true);
            case "Main.sendMsg": {
                if (box.needPermit && !Boxes.md5(box.permit).equals(q.get("permitcode"))) {
                    return error(107, "wrong permit code");
                }
                Boxes.Msg m = new Boxes.Msg();
                m.fromDevid = devid;
                m.isUpload = 1;
                m.title = decrypt(q.get("title"));
                m.content = q.getOrDefault("content", "");
                m.fileUrl = decrypt(q.get("fileurl"));
                m.fileName = decrypt(q.get("filename"));
                m.fileThumb = decrypt(q.get("filethumb"));
                m.fileType = q.getOrDefault("filetype", "");
                m.fileHash = q.getOrDefault("filehash", "");
                m.fileSize = Long.parseLong(q.getOrDefault("filesize", "0"));
                return ok(Boxes.json(Boxes.add(standIn, box, m)));
            }
            case "Main.updateTokey": {
                int errno = Boxes.changeTokey(box, q.get("tokey"));
                return errno == 0 ? ok(true) : error(errno, "tokey not changed");
            }
            case "Main.updatePermit": {
                boolean need = "1".equals(q.get("needpermit"));
                String code = decrypt(q.get("permitcode"));
                if (need && (code.length() < 4 || code.length() > 16)) {
                    return error(106, "illegal permit code");
                }
                synchronized (Boxes.class) {
                    box.needPermit = need;
                    if (!code.isEmpty()) {
                        box.permit = code;
                    }
                }
                return ok(true);
            }
            default:
                return error(100, "unknown method");
        }
    }

    /** Base64, then DES/ECB/PKCS5Padding with the shared key, as UTF-8 text; empty stays empty. */
    static String decrypt(String base64) throws Exception {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
    }

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
    }

    static JSONObject error(int errno, String msg) throws Exception {
        return new JSONObject().put("errno", errno).put("errmsg", msg);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
