/*
 * Stand-in for the outside MQTT client library the app was built against under shrunk names
 * (package b.b.a.a.a). It hands on to org.eclipse.paho:org.eclipse.paho.client.mqttv3 1.2.5 and
 * has only the members the push service calls.
 */
package b.b.a.a.a;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/** The client: set callback, connect, is connected, subscribe, topic, disconnect. */
public class b_2 implements e {
    private final MqttClient client;

    /** A null persistence keeps the session state in memory. */
    public b_2(String serverUrl, String clientId, MqttClientPersistence persistence) throws i {
        try {
            client = new MqttClient(serverUrl, clientId, persistence);
        } catch (MqttException ex) {
            throw new i(ex);
        }
    }

    public void a(final a_2 callback) {
        client.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
                callback.a(cause);
            }

            public void messageArrived(String topic, MqttMessage message) {
                j msg = new j(message.getPayload());
                msg.a(message.getQos());
                callback.a(msg);
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.a();
            }
        });
    }

    public void a(d options) throws i {
        try {
            client.connect(options);
        } catch (MqttException ex) {
            throw new i(ex);
        }
    }

    public boolean a() {
        return client.isConnected();
    }

    public void a(String[] topics, int[] qos) throws i {
        try {
            client.subscribe(topics, qos);
        } catch (MqttException ex) {
            throw new i(ex);
        }
    }

    public n a(String topic) {
        return new n(client.getTopic(topic));
    }

    public void b() throws i {
        try {
            client.disconnect();
        } catch (MqttException ex) {
            throw new i(ex);
        }
    }
}
