/*
 * Stand-in for the PC side of the service: another client sends a file or a note to a device's
 * tokey. POST /pc/send?tokey=T[&permitcode=P][&filename=N] (values URL-encoded); with filename the
 * body is the file, stored in StandIn.files() (served at StandIn.fileUrl) with a thumbnail for an
 * image, else the body is the note's text (UTF-8). P is the box's plain permit code when the box
 * needs one. The message goes into the box (Boxes) and its notice to the device, as Main.sendMsg
 * does. Answers {"errno":0,"errmsg":"","data":<message>}, or errno 104 unknown tokey, 107 wrong
 * permit code, 100 nothing to send. stubs/send calls it from the command line.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;


import org.json.JSONObject;

final class PcSendStandIn implements HttpHandler {
    private final StandIn standIn;

    PcSendStandIn(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            ApiStandIn.send(exchange, 200, send(q, body).toString());
        } catch (Exception e) {
            e.printStackTrace();
            ApiStandIn.send(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    private JSONObject send(Map<String, String> q, byte[] body) throws Exception {
        Boxes.Box box = Boxes.byTokey(q.getOrDefault("tokey", ""));
        if (box == null) {
            return ApiStandIn.error(104, "unknown tokey");
        }
        if (box.needPermit && !box.permit.equals(q.getOrDefault("permitcode", ""))) {
            return ApiStandIn.error(107, "wrong permit code");
        }
        if (body.length == 0) {
            return ApiStandIn.error(100, "nothing to send");
        }
        Boxes.Msg m = new Boxes.Msg();
        m.title = "PC";
        String fileName = q.get("filename");
        if (fileName == null || fileName.isEmpty()) {
            m.content = new String(body, "UTF-8");
        } else {
            StandIn.Stored stored = standIn.store(fileName, body);
            m.fileName = fileName;
            m.fileUrl = StandIn.fileUrl(stored.name);
            m.fileHash = stored.hash;
            m.fileSize = body.length;
            int dot = fileName.lastIndexOf('.');
            m.fileType = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
            if (stored.thumb != null) {
                m.fileThumb = StandIn.fileUrl(stored.thumb);
            }
        }
        return ApiStandIn.ok(Boxes.json(Boxes.add(standIn, box, m)));
    }
}
