/*
 * Stand-in for the outside MQTT client library the app was built against under shrunk names
 * (package b.b.a.a.a). It hands on to org.eclipse.paho:org.eclipse.paho.client.mqttv3 1.2.5 and
 * has only the members the push service calls.
 */
package b.b.a.a.a;

/** The client type: a() is connected, a(String) the topic to publish on. */
public interface e {
    boolean a();

    n a(String topic);
}
