/*
 * Gives application-level code a registry of Android Handlers, stored in one static map and keyed
 * either by the handler's class name or by a chosen name. It also keeps the MyApplication passed
 * in by subclasses. Lookups by class need an exact name match, and lookups by name check the type.
 */
package com.garnetec.digitalscale.application;

import android.os.Handler;

import com.garnetec.digitalscale.application.api.IApplicationContext;

import java.util.HashMap;
import java.util.Map;

public abstract class ApplicationContext implements IApplicationContext {
    /**
     * Static, so every ApplicationContext instance shares this one map. Adding again under a key
     * already in use replaces the earlier handler.
     */
    private static Map<String, Handler> HANDLER_MAP = new HashMap<>();
    protected MyApplication context;

    protected ApplicationContext(MyApplication context) {
        this.context = context;
    }

    public void addHandler(Handler handler) {
        HANDLER_MAP.put(handler.getClass().getName(), handler);
    }

    public void addHandler(String name, Handler handler) {
        HANDLER_MAP.put(name, handler);
    }

    @SuppressWarnings("unchecked")
    public <T extends Handler> T getHandler(Class<T> handlerClass) {
        // The key is the exact class name, so a handler registered as a subclass is not found when
        // asking for its superclass.
        Handler handler = HANDLER_MAP.get(handlerClass.getName());
        if (handler == null) {
            throw new NullPointerException("undefined handler in application with class: " + handlerClass.getName());
        }
        return (T) handler;
    }

    @SuppressWarnings("unchecked")
    public <T extends Handler> T getHandler(String name, Class<T> handlerClass) {
        Handler handler = HANDLER_MAP.get(name);
        // A name that maps to nothing leaves handler null, and this call then throws a
        // NullPointerException before the type check runs.
        if (!handlerClass.isAssignableFrom(handler.getClass())) {
            throw new NullPointerException("undefined handler in application with name: " + name);
        }
        return (T) handler;
    }
}
