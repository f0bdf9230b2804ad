/*
 * Stand-in for the outside MQTT client library the app was built against under shrunk names
 * (package b.b.a.a.a). It hands on to org.eclipse.paho:org.eclipse.paho.client.mqttv3 1.2.5 and
 * has only the members the push service calls.
 */
package b.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/** A message: a(int) qos, a(boolean) retained, a() payload, c() qos. */
public class j extends MqttMessage {
    public j(byte[] payload) {
        super(payload);
    }

    public void a(int qos) {
        setQos(qos);
    }

    public void a(boolean retained) {
        setRetained(retained);
    }

    public byte[] a() {
        return getPayload();
    }

    public int c() {
        return getQos();
    }
}
