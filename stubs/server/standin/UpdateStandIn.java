/*
 * Stand-in for the update host http://updates.example/android/ that appupdate/UpdateChecker asks
 * (update_check.html) and AppUpdater downloads from. update_check.html answers, on one line, the
 * JSON of the file that -Dstandin.update names (default stubs/update_check.json), read at each
 * request so a run can change it; "md5":"auto" becomes the MD5 of the package its url names; no
 * such file answers 404. <name>.apk serves that package from standIn.dir/android/, made on first
 * request (256 KB derived from the name, not a real APK) and sent in slices, as a slow link would.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UpdateStandIn implements HttpHandler {
    private static final Pattern URL = Pattern.compile("\"url\"\\s*:\\s*\"[^\"]*/([^\"/]+)\"");
    private final StandIn standIn;

    UpdateStandIn(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/android/".length());
            File answer = new File(System.getProperty("standin.update", "stubs/update_check.json"));
            byte[] body;
            if (name.equals("update_check.html") && answer.isFile()) {
                String json = new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8)
                        .trim().replaceAll("\\s*\n\\s*", " ");
                Matcher url = URL.matcher(json);
                if (url.find()) {
                    json = json.replace("\"auto\"", "\"" + md5(packageFile(url.group(1))) + "\"");
                }
                body = (json + "\n").getBytes(StandardCharsets.UTF_8);
            } else if (name.endsWith(".apk") && !name.contains("/") && !name.contains("..")) {
                body = Files.readAllBytes(packageFile(name).toPath());
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            for (int off = 0; off < body.length; off += 8192) {
                out.write(body, off, Math.min(8192, body.length - off));
                out.flush();
                if (body.length > 8192) {
                    Thread.sleep(60);
                }
            }
            out.close();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    /** The package kept under this name, made on first use. */
    private synchronized File packageFile(String name) throws IOException {
        File dir = new File(standIn.dir, "android");
        dir.mkdirs();
        File file = new File(dir, name);
        if (!file.isFile()) {
            byte[] data = new byte[256 * 1024];
            byte[] seed = ("package " + name + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) {
                data[i] = seed[i % seed.length];
            }
            Files.write(file.toPath(), data);
        }
        return file;
    }

    private static String md5(File file) throws IOException {
        return StandIn.md5Hex(Files.readAllBytes(file.toPath()));
    }
}
