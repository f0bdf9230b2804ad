/*
 * Runs MQTTPushService under Robolectric against the broker and API that StandIn and ApiStandIn
 * serve, with a new device registered before each test so every test gets its own box, push token
 * and topics. Android does not start the service here: the test takes each intent the app started
 * (nextStartedService) or that a scheduled alarm holds (fire) and passes it to deliver, which
 * creates the one service on the first intent and calls startCommand for each one. The tests cover
 * pushed notices, keep-alive publishes, reconnects with back-off while the API is down, a config
 * that answers an errno, and connectivity changes. controller, service and the static
 * ApiStandIn.down carry state within a test, and tearDown resets them.
 */
package com.qihoo.express.service;

import static com.qihoo.express.TestSupport.pcSend;
import static com.qihoo.express.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.activity.MessageListActivity;
import com.qihoo.express.api.DeviceRegistrar;
import com.qihoo.express.dao.MessageDao;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ApiStandIn;
import standin.StandIn;

/** The push service against the stand-in broker and API, then the branches it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MQTTPushServiceTest {
    /**
     * The action of the broadcasts counted by pushBroadcasts; each new notice is expected to give
     * exactly one.
     */
    private static final String PUSHED = "com.qihoo.express.push.message.broadcast";
    private MyApplication app;
    /**
     * Null until the first deliver in a test; tearDown destroys it only if it was built.
     */
    private ServiceController<MQTTPushService> controller;
    private MQTTPushService service;
    /**
     * Raised before each startCommand, so the delivered intents get start ids 1, 2, 3 and so on.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // each test has its own send.db; drop the DAO of the last one
        java.lang.reflect.Field dao = MessageDao.class.getDeclaredField("messageDao");
        // set(null, ...) works here because the field is static.
        dao.setAccessible(true);
        dao.set(null, null);
        // a new device, so a new box and push token (its own client id and topics)
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(UUID.randomUUID().toString());
        // Tests build topics and client ids from the push token, so setUp blocks for up to 10 s
        // until registration has stored one.
        DeviceRegistrar.getInstance().registerDevice();
        waitFor(() -> app.getPushToken() != null, 10000);
    }

    @After
    public void tearDown() {
        // down is static, so a test that failed while it was true would otherwise leave the API
        // answering 503 in the next test.
        ApiStandIn.down = false;
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Hands an intent the app started to the service, as Android does after startService. */
    private void deliver(Intent intent) {
        // Fails at once if the intent was meant for another component, such as an alarm set by
        // something else.
        assertEquals(MQTTPushService.class.getName(), intent.getComponent().getClassName());
        if (controller == null) {
            // The first intent builds and creates the service. Later intents reuse it, as Android
            // keeps one running instance.
            controller = Robolectric.buildService(MQTTPushService.class, intent).create();
            service = controller.get();
        }
        // Flags 0, with a new start id each time; withIntent makes the service see this intent,
        // not the one it was built with.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private Intent nextStartedService() throws Exception {
        // getNextStartedService removes each intent it returns, so a match is kept in found and
        // not looked up again. Once set, the condition stays true on any later call, and intents
        // for other services are dropped along the way.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(MQTTPushService.class.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    private void waitConnected() throws Exception {
        // connection is checked for null first because it is unset until the service has begun
        // connecting.
        waitFor(() -> service.connection != null && service.connection.mqttClient.isConnected(), 10000);
    }

    /**
     * Start, deliver and wait, in that order: start only queues the intent, and nothing connects
     * until it is delivered.
     */
    private MQTTPushService connected() throws Exception {
        MQTTPushService.start(app);
        deliver(nextStartedService());
        waitConnected();
        return service;
    }

    /** The alarm the service set for action; its intent is what the alarm manager would start. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        // Returns the first alarm whose saved intent has the action, or null when none is set yet;
        // several tests wait for a non-null result before firing.
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    private void fire(String action) {
        // Callers must first make sure the alarm exists; with none, alarm returns null and this
        // throws a NullPointerException.
        deliver(shadowOf(alarm(action).operation).getSavedIntent());
    }

    private int pushBroadcasts() {
        int n = 0;
        // getBroadcastIntents keeps every broadcast since the test began, so the count grows over
        // the test and is never reset.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += PUSHED.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private static MqttClient client(String id) throws Exception {
        // MemoryPersistence keeps the client's state off the disk. Each call joins the broker with
        // the same login that StandIn.brokerLogin gives.
        MqttClient c = new MqttClient(StandIn.start().brokerUrl(), id, new MemoryPersistence());
        c.connect(StandIn.brokerLogin());
        return c;
    }

    @Test
    public void noticeRefreshesListAndPostsNotificationOnce() throws Exception {
        // This test makes no call to MQTTPushService.start: the intent delivered below is one the
        // app had already started by this point.
        Activity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        TextView tip = list.findViewById(R.id.tips_text_view);
        waitFor(() -> app.getString(R.string.no_new_msg_count).equals(tip.getText().toString()), 10000);
        deliver(nextStartedService());
        waitConnected();

        // another client sends a note into the box; the server pushes its notice
        String msgid = pcSend(app.getTokey(), null, "pushed note").getJSONObject("data").getString("msgid");
        waitFor(() -> MessageDao.getInstance().queryByMsgId(msgid) != null
                && app.getString(R.string.new_msg_tips).equals(tip.getText().toString()), 10000);
        assertEquals(1, pushBroadcasts());
        // The first posted notification must carry the app icon and open MessageListActivity.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(R.drawable.icon, n.icon);
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // the same notice again is ignored; a later one still arrives
        String topic = "/notice/android/" + app.getPushToken();
        // The repeated msgid and then a new one (999999) go to the topic that notices for this
        // token use.
        StandIn.start().publish(topic, ("{\"msgid\":\"" + msgid + "\"}").getBytes("UTF-8"));
        StandIn.start().publish(topic, "{\"msgid\":\"999999\"}".getBytes("UTF-8"));
        // notices arrive in order: when the later one has broadcast, the repeated one was handled
        waitFor(() -> pushBroadcasts() >= 2, 10000);
        // Had the repeated notice been broadcast too, the count would be 3 here, not 2.
        assertEquals(2, pushBroadcasts());
    }

    @Test
    public void keepAlivePublishesToKeepaliveTopic() throws Exception {
        connected();
        List<String> got = new CopyOnWriteArrayList<>();
        // The "watch-" prefix keeps this client's id apart from the service's, which is cid prefix
        // plus token; a clashing id would drop the service's client.
        MqttClient watcher = client("watch-" + app.getPushToken());
        // Subscribing before firing means the keep-alive cannot be published before the watcher
        // listens.
        watcher.subscribe("/keepalive/" + app.getPushToken(), (t, m) -> got.add(new String(m.getPayload())));
        fire(MQTTPushService.ACTION_KEEP_ALIVE);
        waitFor(() -> !got.isEmpty(), 10000);
        // The test passes once any payload arrives; what the payload contains is not checked.
        watcher.disconnect();
    }

    @Test
    public void lostConnectionReconnectsAndBacksOffWhileConfigFails() throws Exception {
        // The first connection is kept so that a later one can be told apart by identity.
        MqttConnection first = connected().connection;
        // the broker drops the service's client when another connects under its client id
        MqttClient intruder = client(first.config.getCidPrefix() + app.getPushToken());
        waitFor(() -> service.connection != null && service.connection != first && service.connection.mqttClient.isConnected(),
                10000);

        // lost again while the API is down: a RECONNECT alarm, backed off beyond the minimum 10 s
        ApiStandIn.down = true;
        // second is kept so the reconnect after the API comes back can be told apart from it.
        MqttConnection second = service.connection;
        // A second client under the same id drops the service's reconnected client, this time
        // while config calls get 503.
        intruder = client(first.config.getCidPrefix() + app.getPushToken());
        waitFor(() -> alarm(MQTTPushService.ACTION_RECONNECT) != null, 10000);
        // The back-off is read from the "360EMS" preferences; a value of 0 (no key) or up to 10000
        // ms fails.
        assertTrue(app.getSharedPreferences("360EMS", 0).getLong(MQTTPushService.KEY_RETRY_INTERVAL, 0) > 10000);
        ApiStandIn.down = false;
        // Fired only after down is cleared, so this reconnect can fetch its config.
        fire(MQTTPushService.ACTION_RECONNECT);
        waitFor(() -> service.connection != null && service.connection != second && service.connection.mqttClient.isConnected(),
                10000);
        // A forced close, so the test does not wait for the intruder to disconnect cleanly.
        intruder.close(true);
    }

    /** A push config answered with an errno (a box the server doesn't know) schedules a reconnect, which then connects. */
    @Test
    public void configWithAnErrnoSchedulesAReconnect() throws Exception {
        app.saveToId("1");
        MQTTPushService.start(app);
        deliver(nextStartedService());
        // the device registers again meanwhile, so the reconnect finds its box
        waitFor(() -> alarm(MQTTPushService.ACTION_RECONNECT) != null && !service.connecting && !"1".equals(app.getToId()), 10000);
        fire(MQTTPushService.ACTION_RECONNECT);
        waitConnected();
    }

    @Test
    public void connectivityReceiverStopsAndStartsService() throws Exception {
        MqttConnection conn = connected().connection;
        ConnectivityChangedReceiver receiver = new ConnectivityChangedReceiver();
        // A WiFi network in the DISCONNECTED state is the case the receiver answers with
        // ACTION_STOP.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(app, change);
        Intent stop = nextStartedService();
        assertEquals(MQTTPushService.ACTION_STOP, stop.getAction());
        deliver(stop);
        // Both the service's field and the old client are checked, so a connection that was
        // dropped but never cleared would fail here.
        waitFor(() -> service.connection == null && !conn.mqttClient.isConnected(), 10000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The default is true, so a missing key fails just as a stored true does.
        assertFalse(app.getSharedPreferences("360EMS", 0).getBoolean(MQTTPushService.KEY_IS_STARTED, true));

        // putExtra replaces the old network info on the same intent, which now reports WiFi as
        // CONNECTED.
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        receiver.onReceive(app, change);
        Intent start = nextStartedService();
        assertEquals(MQTTPushService.ACTION_START, start.getAction());
        deliver(start);
        waitConnected();
        // After the restart, a keep-alive alarm must be scheduled again.
        assertNotNull(alarm(MQTTPushService.ACTION_KEEP_ALIVE));
    }
}
