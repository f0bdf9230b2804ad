/*
 * Supplies the proxy as a host name and a port number.
 */
package com.qihoo.appupdate;

/**
 * The HTTP proxy UpdateChecker goes through when one is set.
 */
public interface ProxyConfig {
    String getHost();

    int getPort();
}
