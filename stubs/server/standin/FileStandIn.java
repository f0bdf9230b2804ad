/*
 * Stand-in for the file host (files.courier.example): serves the files kept in StandIn.files() at
 * StandIn.fileUrl(name), the fileurl and filethumb the server hands out. A "Range: bytes=N-" or
 * "bytes=N-M" request, as DownloadExecutor sends to resume, gets 206 with Content-Range; other
 * requests get the whole file with 200; a missing file gets 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;

final class FileStandIn implements HttpHandler {
    private final StandIn standIn;

    FileStandIn(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            File file = new File(standIn.files(), name);
            if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long total = file.length();
            long from = 0;
            long to = total - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.trim().toLowerCase().startsWith("bytes=")) {
                String[] parts = range.trim().substring(6).split("-", -1);
                // A suffix range such as bytes=-500 leaves parts[0] empty, so this throws and the
                // request gets 400, unlike HTTP, which serves the last 500 bytes.
                from = Long.parseLong(parts[0].trim());
                if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                    to = Math.min(to, Long.parseLong(parts[1].trim()));
                }
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
            }
            String type = URLConnection.guessContentTypeFromName(name);
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            long length = to - from + 1;
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head ? -1 : (length == 0 ? -1 : length));
            if (!head && length > 0) {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                OutputStream out = exchange.getResponseBody();
                try {
                    in.seek(from);
                    byte[] block = new byte[8192];
                    while (length > 0) {
                        int n = in.read(block, 0, (int) Math.min(block.length, length));
                        if (n < 0) {
                            break;
                        }
                        out.write(block, 0, n);
                        length -= n;
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (NumberFormatException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }
}
