/*
 * Stand-in for the feedback host http://feedback.example/care/upload/ that api/FeedbackUploader
 * posts to (the app uses its multipart form). It checks that content is present and that verify is
 * the MD5 hex of project + content + the feedback salt, keeps each accepted post in memory and in
 * standIn.dir/feedback.txt, and answers {"errno":0,...}; a bad post answers another errno.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FeedbackStandIn implements HttpHandler {
    static final int ERRNO_NO_CONTENT = 1;
    static final int ERRNO_BAD_VERIFY = 2;
    private static final String SALT = "YOUR_FEEDBACK_SALT";

    private final StandIn standIn;
    /** Every accepted post, as its field map, oldest first. */
    final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

    FeedbackStandIn(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = parse(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        String content = fields.get("content");
        int errno = 0;
        if (content == null || content.isEmpty()) {
            errno = ERRNO_NO_CONTENT;
        } else if (!StandIn.md5Hex((fields.get("project") + content + SALT).getBytes(StandardCharsets.UTF_8)).equals(fields.get("verify"))) {
            errno = ERRNO_BAD_VERIFY;
        } else {
            synchronized (feedback) {
                feedback.add(fields);
                try (OutputStream out = new FileOutputStream(new File(standIn.dir, "feedback.txt"), true)) {
                    out.write((fields.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        byte[] body = ("{\"errno\":" + errno + ",\"errmsg\":\"" + (errno == 0 ? "ok" : "bad post") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Reads the fields of a multipart/form-data body (none when it is not multipart). */
    private static Map<String, String> parse(String type, byte[] raw) {
        Map<String, String> fields = new HashMap<String, String>();
        String body = new String(raw, StandardCharsets.UTF_8);
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        String delimiter = "--" + type.substring(b + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return fields;
    }
}
