package com.galravik.usascannerradio;

import android.app.Service;
import android.os.Binder;

/**
 * Binder returned by the app's local services (AudioService, AudioCacheService) from onBind; it
 * hands the bound client the service object itself.
 */
public class ServiceBinder extends Binder {

    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
