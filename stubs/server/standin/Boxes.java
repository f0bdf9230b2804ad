/*
 * Stand-in state of the express API server (see ApiStandIn): the boxes, one per device id (toid,
 * tokey, push token, permit code), and the messages sent into them. Kept in memory for the JVM.
 * Adding a message publishes its notice {"msgid":"<id>","toid":"<toid>"} on the box device's
 * push topic /notice/android/<push token>.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class Boxes {
    static final int MAX_TOKEY_CHANGES = 3;

    static final class Box {
        String toid;
        String devid;
        String tokey;
        String pushToken;
        String pushPassword;
        String permit = "";
        boolean needPermit;
        String version;
        long createTime;
        long updateTime;
        int tokeyChanges;
    }

    static final class Msg {
        long msgid;
        String toid;
        String fromDevid;
        String title = "";
        String content = "";
        int isUpload;
        String fileUrl = "";
        String fileName = "";
        String fileType = "";
        String fileHash = "";
        String fileThumb = "";
        long fileSize;
        long createTime;
    }

    private static final Map<String, Box> byDevid = new HashMap<>();
    private static final Map<String, Box> byToid = new HashMap<>();
    private static final List<Msg> messages = new ArrayList<>();
    private static long lastToid = 10000;
    private static long lastMsgid = 1000;

    private Boxes() {
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A new device id gets a box; a known one gets its box with the version and time updated. */
    static synchronized Box bind(String devid, String version) {
        Box b = byDevid.get(devid);
        if (b == null) {
            b = new Box();
            b.devid = devid;
            b.toid = String.valueOf(++lastToid);
            b.tokey = "box" + b.toid;
            b.pushToken = md5(devid + b.toid + System.nanoTime()).substring(0, 16);
            b.pushPassword = UUID.randomUUID().toString().substring(0, 8);
            b.createTime = now();
            byDevid.put(devid, b);
            byToid.put(b.toid, b);
        }
        b.version = version;
        b.updateTime = now();
        return b;
    }

    /** The box of toid when devid owns it, else null. */
    static synchronized Box device(String toid, String devid) {
        Box b = byToid.get(toid);
        return b != null && b.devid.equals(devid) ? b : null;
    }

    /** Whether a broker login is a box's: u = toid, p = its push password. */
    static synchronized boolean pushLogin(String toid, String password) {
        Box b = byToid.get(toid);
        return b != null && b.pushPassword.equals(password);
    }

    static synchronized Box byTokey(String tokey) {
        for (Box b : byToid.values()) {
            if (b.tokey.equals(tokey)) {
                return b;
            }
        }
        return null;
    }

    /** errno 0, 102 illegal, 105 taken by another box, 109 too many changes. */
    static synchronized int changeTokey(Box b, String tokey) {
        if (tokey == null || !tokey.matches("[A-Za-z0-9_]{8,20}")) {
            return 102;
        }
        if (tokey.equals(b.tokey)) {
            return 0;
        }
        if (byTokey(tokey) != null) {
            return 105;
        }
        if (b.tokeyChanges >= MAX_TOKEY_CHANGES) {
            return 109;
        }
        b.tokeyChanges++;
        b.tokey = tokey;
        return 0;
    }

    /** Stores m in box b under a new msgid and publishes the notice to the box's device. */
    static Msg add(StandIn standIn, Box b, Msg m) {
        synchronized (Boxes.class) {
            m.msgid = ++lastMsgid;
            m.toid = b.toid;
            m.createTime = now();
            messages.add(m);
        }
        try {
            JSONObject notice = new JSONObject().put("msgid", String.valueOf(m.msgid)).put("toid", b.toid);
            standIn.publish("/notice/android/" + b.pushToken, notice.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            System.err.println("stand-in: notice not published: " + e);
        }
        return m;
    }

    /** Messages of box b after lastId that other senders sent, newest first. */
    static synchronized List<Msg> after(Box b, long lastId) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.toid.equals(b.toid) && m.msgid > lastId && !b.devid.equals(m.fromDevid)) {
                list.add(0, m);
            }
        }
        return list;
    }

    /** Drops the delivered messages of box b. */
    static synchronized void delete(Box b, List<String> msgids) {
        for (Iterator<Msg> it = messages.iterator(); it.hasNext();) {
            Msg m = it.next();
            if (m.toid.equals(b.toid) && msgids.contains(String.valueOf(m.msgid))) {
                it.remove();
            }
        }
    }

    /** A message in the shape NewMsgListParser and SendMsgParser read; content HTML-escaped. */
    static JSONObject json(Msg m) throws JSONException {
        String content = m.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
        return new JSONObject().put("msgid", String.valueOf(m.msgid)).put("toid", m.toid).put("title", m.title)
                .put("content", content).put("isupload", m.isUpload).put("signature", "")
                .put("fileurl", m.fileUrl).put("filename", m.fileName).put("filetype", m.fileType)
                .put("filehash", m.fileHash).put("filethumb", m.fileThumb).put("fileshorturl", m.fileUrl)
                .put("filesize", m.fileSize).put("status", 0).put("createtime", String.valueOf(m.createTime))
                .put("updatetime", String.valueOf(m.createTime));
    }

    static String md5(String s) {
        return StandIn.md5Hex(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
