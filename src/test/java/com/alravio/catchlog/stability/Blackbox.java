package com.alravio.catchlog.stability;

import android.os.Binder;
import android.os.ServiceManager;

import com.alravio.catchlog.kernel.BlackBoxUtils;

import org.robolectric.shadows.ShadowServiceManager;

import unnamed.IBlackboxService;
import unnamed.InMemoryBlackboxService;

/**
 * The phone's blackbox HAL for these tests: the stand-in registered, declared, where BlackBoxUtils
 * looks it up (the same registration as issue 8's Phone.vendorServices, which replaces this).
 */
final class Blackbox {
    private Blackbox() {
    }

    static InMemoryBlackboxService register() {
        BlackBoxUtils.service = null; // a fresh process looks the service up again
        InMemoryBlackboxService blackbox = new InMemoryBlackboxService();
        String name = IBlackboxService.DESCRIPTOR + "/default";
        ShadowServiceManager.addBinderService(name, IBlackboxService.class, blackbox);
        ((Binder) ServiceManager.getService(name)).attachInterface(blackbox, IBlackboxService.DESCRIPTOR);
        ShadowServiceManager.setServiceDeclaredOrNot(name, true);
        return blackbox;
    }
}
