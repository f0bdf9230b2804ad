/*
 * Stand-in for the outside MQTT client library the app was built against under shrunk names
 * (package b.b.a.a.a). It hands on to org.eclipse.paho:org.eclipse.paho.client.mqttv3 1.2.5 and
 * has only the members the push service calls.
 */
package b.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/** The token of a publish: a() waits until the delivery completes. */
public class m {
    private final MqttDeliveryToken token;

    m(MqttDeliveryToken token) {
        this.token = token;
    }

    public void a() throws i {
        try {
            token.waitForCompletion();
        } catch (MqttException ex) {
            throw new i(ex);
        }
    }
}
