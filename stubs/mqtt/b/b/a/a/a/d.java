/*
 * Stand-in for the outside MQTT client library the app was built against under shrunk names
 * (package b.b.a.a.a). It hands on to org.eclipse.paho:org.eclipse.paho.client.mqttv3 1.2.5 and
 * has only the members the push service calls.
 */
package b.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/** Connect options: a(boolean) clean session, a(short) keep-alive seconds, a(String) user, a(char[]) password. */
public class d extends MqttConnectOptions {
    public void a(boolean cleanSession) {
        setCleanSession(cleanSession);
    }

    public void a(short keepAliveSeconds) {
        setKeepAliveInterval(keepAliveSeconds);
    }

    public void a(String user) {
        setUserName(user);
    }

    public void a(char[] password) {
        setPassword(password);
    }
}
