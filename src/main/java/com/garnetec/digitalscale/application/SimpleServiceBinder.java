/*
 * Binder returned by a service's onBind. A client in the same process casts the IBinder it
 * receives and calls getService to reach the service object directly.
 */
package com.garnetec.digitalscale.application;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands the bound service itself to the client.
 */
public class SimpleServiceBinder extends Binder {
    private final Service service;

    public SimpleServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
