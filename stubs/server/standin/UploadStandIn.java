/*
 * Stand-in for the upload host, http://upload.courier.example/msg/upload/ (MessageListActivity
 * .startUpload through UploadExecutor): a multipart/form-data POST with the fields mobile, Filename
 * and attach (the picture). The picture is stored in StandIn.files() (served at StandIn.fileUrl)
 * with a JPEG thumbnail beside it. The answer is the FileInfo JSON
 * {"errno":0,"errmsg":"","data":{"fileurl","filethumb","filename","filetype","filehash","filesize"}}
 * as DES/ECB/PKCS5Padding bytes with the shared key (ASCII "YOUR_DES"), as handleUploadStatus
 * decrypts it; errno 100 when no attach came, 110 when the attach is no readable picture.
 * Set down = true to answer 503 (upload host down).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class UploadStandIn implements HttpHandler {
    /** While true every upload answers 503, as a host that is down. */
    public static volatile boolean down;

    private final StandIn standIn;

    UploadStandIn(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (down) {
                exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod()) || b < 0) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            Map<String, byte[]> fields = new HashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            parse(exchange.getRequestBody().readAllBytes(), boundary, fields, fileNames);
            byte[] answer = encrypt(store(fields, fileNames).toString().getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject store(Map<String, byte[]> fields, Map<String, String> fileNames) throws Exception {
        byte[] attach = fields.get("attach");
        if (attach == null || attach.length == 0) {
            return ApiStandIn.error(100, "no attach");
        }
        String name = fields.containsKey("Filename") ? new String(fields.get("Filename"), StandardCharsets.UTF_8)
                : fileNames.get("attach");
        StandIn.Stored stored = standIn.store(name, attach);
        if (stored.thumb == null) {
            return ApiStandIn.error(110, "attach is no picture");
        }
        int dot = name.lastIndexOf('.');
        JSONObject data = new JSONObject().put("fileurl", StandIn.fileUrl(stored.name))
                .put("filethumb", StandIn.fileUrl(stored.thumb)).put("filename", name)
                .put("filetype", dot < 0 ? "" : name.substring(dot + 1).toLowerCase())
                .put("filehash", stored.hash).put("filesize", attach.length);
        return ApiStandIn.ok(data);
    }

    /** Splits a multipart body into its fields by name; a part with a filename also records it. */
    private static void parse(byte[] body, String boundary, Map<String, byte[]> fields,
            Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = param(headers, "name");
                if (name != null) {
                    // the content ends with the CRLF that precedes the next delimiter
                    fields.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                    String fileName = param(headers, "filename");
                    if (fileName != null) {
                        fileNames.put(name, fileName);
                    }
                }
            }
            pos = next;
        }
    }

    private static String param(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] encrypt(byte[] plain) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ApiStandIn.DES_KEY, "DES"));
        return c.doFinal(plain);
    }
}
