/*
 * Stand-in for the outside MQTT client library the app was built against under shrunk names
 * (package b.b.a.a.a). It hands on to org.eclipse.paho:org.eclipse.paho.client.mqttv3 1.2.5 and
 * has only the members the push service calls.
 */
package b.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttTopic;

/** A topic: a(j) publishes the message and returns its token. */
public class n {
    private final MqttTopic topic;

    n(MqttTopic topic) {
        this.topic = topic;
    }

    public m a(j message) throws i {
        try {
            return new m(topic.publish(message));
        } catch (MqttException ex) {
            throw new i(ex);
        }
    }
}
