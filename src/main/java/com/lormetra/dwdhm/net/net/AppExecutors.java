/*
 * Runs network tasks on a shared pool of three threads; extra tasks queue until a thread is free,
 * and nothing here shuts the pool down.
 */
package com.lormetra.dwdhm.net.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class AppExecutors {
    private static final ExecutorService NETWORK_IO = Executors.newFixedThreadPool(3);

    public static void runNetworkIO(Runnable runnable) {
        NETWORK_IO.execute(runnable);
    }
}
