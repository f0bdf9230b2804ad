/*
 * Runs device binding as a chain of callbacks. registerDevice asks for the server time,
 * GetDeviceCallback sends the bind call with it, and the bind answer comes back to this
 * singleton's onResult. That method stores a successful answer and then tells every TokenListener,
 * whether or not the bind succeeded.
 */
package com.qihoo.express.api;

import com.qihoo.express.MyApplication;
import com.qihoo.express.model.ArticleItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers this device with the server, stores the box it gets (MyApplication.saveUserInfo) and
 * tells the listeners the push token, or null when the registration failed.
 */
public final class DeviceRegistrar extends ResultCallbackAdapter {
    private static final DeviceRegistrar instance = new DeviceRegistrar();

    /**
     * Iteration runs over a snapshot, so a listener may add or remove itself while being notified.
     */
    private final List<TokenListener> listeners = new CopyOnWriteArrayList<>();

    public static DeviceRegistrar getInstance() {
        return instance;
    }

    public final void registerDevice() {
        ApiClient.requestServerTime(new GetDeviceCallback(this));
    }

    /**
     * A stored device binds again: the server knows its device id and answers its current box.
     */
    public final void updateDeviceInfo() {
        registerDevice();
    }

    /**
     * Binds again only when no push token is stored yet.
     */
    public final void updatePushToken() {
        if (MyApplication.getInstance().hasNoPushToken()) {
            registerDevice();
        }
    }

    public final void addListener(TokenListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(TokenListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void onResult(ResultHolder result) {
        String token = null;
        if (result != null && result.getData() != null) {
            // Assumes the bind parser returns an ArticleItem; any other type throws
            // ClassCastException.
            ArticleItem info = (ArticleItem) result.getData();
            if (info.isSuccess()) {
                MyApplication.getInstance().saveUserInfo(info);
                token = MyApplication.getInstance().getPushToken();
            }
        }
        for (TokenListener listener : listeners) {
            listener.onTokenChanged(token);
        }
    }
}
