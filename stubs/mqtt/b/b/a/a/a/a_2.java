/*
 * Stand-in for the outside MQTT client library the app was built against under shrunk names
 * (package b.b.a.a.a). It hands on to org.eclipse.paho:org.eclipse.paho.client.mqttv3 1.2.5 and
 * has only the members the push service calls.
 */
package b.b.a.a.a;

/** The client callback: a() delivery complete, a(j) message arrived, a(Throwable) connection lost. */
public interface a_2 {
    void a();

    void a(j message);

    void a(Throwable cause);
}
