/*
 * Lifecycle contract shared by the application services, each providing init with arguments,
 * create and destroy.
 */
package com.garnetec.digitalscale.application.api;

public interface IApplicationContext {

    void init(Object... args);

    void create();

    void destroy();

}
