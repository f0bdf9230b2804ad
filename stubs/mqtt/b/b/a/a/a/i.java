/*
 * Stand-in for the outside MQTT client library the app was built against under shrunk names
 * (package b.b.a.a.a). It hands on to org.eclipse.paho:org.eclipse.paho.client.mqttv3 1.2.5 and
 * has only the members the push service calls.
 */
package b.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttException;

/** The MQTT exception. */
public class i extends Exception {
    public i(MqttException cause) {
        super(cause.getMessage(), cause);
    }
}
