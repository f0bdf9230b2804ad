/*
 * Stand-in for the app's servers (API, upload, file, feedback and update hosts) and its MQTT push
 * broker, all on this machine. The hosts file that -Djdk.net.hosts.file names (stubs/hosts) points
 * the code's host names at a loopback address; the HTTP side listens there on port 80 and the
 * embedded Moquette broker on port 1883. State lives in memory and in a folder under target/.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class StandIn {
    public static final String API_HOST = "api.express.example";
    public static final String FILE_HOST = "files.courier.example";
    public static final int BROKER_PORT = 1883;
    private static final int THUMB_SIZE = 120;
    private static final String BROKER_USER = "standin";
    private static final String BROKER_SECRET = "standin-secret";

    private static StandIn instance;

    public final String address;
    public final File dir;
    private final HttpServer http;
    private final Server broker;
    private MqttClient publisher;

    private StandIn() throws Exception {
        address = InetAddress.getByName(API_HOST).getHostAddress();
        dir = new File("target/standin-" + address);
        dir.mkdirs();
        // One server per JVM: a second Robolectric sandbox loads this class again and shares it.
        if (System.getProperties().putIfAbsent("standin.serving." + address, "1") != null) {
            http = null;
            broker = null;
            return;
        }
        http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/api/", new ApiStandIn(this));
        http.createContext("/pc/send", new PcSendStandIn(this));
        http.createContext("/msg/upload/", new UploadStandIn(this));
        http.createContext("/files/", new FileStandIn(this));
        http.createContext("/care/upload/", new FeedbackStandIn(this));
        http.createContext("/android/", new UpdateStandIn(this));
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        Properties p = new Properties();
        p.setProperty("host", address);
        p.setProperty("port", String.valueOf(BROKER_PORT));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        broker = new Server();
        // A client logs in as a box (u = toid, p = the push password the push config hands out),
        // or as the stand-in itself (brokerLogin()).
        broker.startServer(new MemoryConfig(p), null, null, (clientId, user, password) -> password != null
                && (BROKER_USER.equals(user) && BROKER_SECRET.equals(new String(password))
                        || Boxes.pushLogin(user, new String(password))), null);
        http.start();
    }

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized StandIn start() {
        if (instance == null) {
            try {
                instance = new StandIn();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in did not start", e);
            }
        }
        return instance;
    }

    /** The folder where uploaded and sent files are kept; FileStandIn serves it. */
    public File files() {
        File f = new File(dir, "files");
        f.mkdirs();
        return f;
    }

    /** A file kept in files(): its stored name, MD5 hex, and its thumbnail's name if it is a picture. */
    static final class Stored {
        String name;
        String hash;
        String thumb;
    }

    /** Keeps a sent or uploaded file in files(), with a small JPEG thumbnail when it is a picture. */
    Stored store(String fileName, byte[] data) throws IOException {
        Stored s = new Stored();
        s.hash = md5Hex(data);
        s.name = s.hash.substring(0, 8) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(files(), s.name).toPath(), data);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image != null) {
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, Math.round(image.getWidth() * scale));
            int h = Math.max(1, Math.round(image.getHeight() * scale));
            BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            s.thumb = "thumb_" + s.name + ".jpg";
            ImageIO.write(thumb, "jpg", new File(files(), s.thumb));
        }
        return s;
    }

    static String md5Hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URL at which FileStandIn serves a file of files(). */
    public static String fileUrl(String name) {
        return "http://" + FILE_HOST + "/files/" + name;
    }

    /** The broker's URL as the push config hands it out. */
    public String brokerUrl() {
        return "tcp://" + address + ":" + BROKER_PORT;
    }

    /** The login of the stand-in's own broker clients. */
    public static MqttConnectOptions brokerLogin() {
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(BROKER_USER);
        o.setPassword(BROKER_SECRET.toCharArray());
        return o;
    }

    /** Publishes a payload on the stand-in broker, as the real server does for a push notice. */
    public synchronized void publish(String topic, byte[] payload) throws Exception {
        if (publisher == null || !publisher.isConnected()) {
            publisher = new MqttClient(brokerUrl(), "standin-publisher", new MemoryPersistence());
            publisher.connect(brokerLogin());
        }
        MqttMessage m = new MqttMessage(payload);
        m.setQos(1);
        publisher.publish(topic, m);
    }

    public static void main(String[] args) throws Exception {
        StandIn s = start();
        System.out.println("stand-in listening on " + s.address + ":80, broker " + s.brokerUrl());
        Thread.currentThread().join();
    }
}
