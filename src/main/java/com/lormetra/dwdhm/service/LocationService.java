/*
 * Bound service that, once started, asks every registered remote client for its location about
 * once a minute. Clients bind through onBind to get the stub, register an
 * ILocationServiceCallback, then call startRequest. A main-looper Handler fires a tick message,
 * and each tick calls requestLocation on every non-null callback and then schedules the next tick.
 * stopRequest or onDestroy removes the pending tick, which ends the chain.
 */
package com.lormetra.dwdhm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lormetra.dwdhm.ILocationService;
import com.lormetra.dwdhm.ILocationServiceCallback;

/**
 * 位置信息服务
 */
public class LocationService extends Service {
    /**
     * Used only as the Message what code that marks a tick, not as a delay.
     */
    public static final int BACKGROUND_UPDATE_LOCATION = 3000;

    /**
     * RemoteCallbackList drops callbacks whose client process dies, and its broadcast methods let
     * the list be walked while clients register or unregister.
     */
    private RemoteCallbackList<ILocationServiceCallback> remoteCallbackList = new RemoteCallbackList<>();

    private ILocationService.Stub stub = new ILocationService.Stub() {
        @Override
        public void registerCallback(ILocationServiceCallback cb) throws RemoteException {
            remoteCallbackList.register(cb);
        }

        @Override
        public void startRequest() throws RemoteException {
            serviceStartRequest();
        }

        @Override
        public void stopRequest() throws RemoteException {
            serviceStopRequest();
        }

        @Override
        public void unregisterCallback(ILocationServiceCallback cb) throws RemoteException {
            remoteCallbackList.unregister(cb);
        }
    };

    private Handler uiHandler;

    private void serviceStartRequest() {
        // The first tick fires one minute (1 × 60 × 1000 = 60,000 ms) after a start request. Each
        // handled tick schedules the next one, so ticks repeat until stopRequest. A pending tick is
        // replaced, so a second start request keeps one chain.
        uiHandler.removeMessages(BACKGROUND_UPDATE_LOCATION);
        uiHandler.sendEmptyMessageDelayed(BACKGROUND_UPDATE_LOCATION, 1L * 60 * 1000);
    }

    private void serviceStopRequest() {
        uiHandler.removeMessages(BACKGROUND_UPDATE_LOCATION);
    }

    /**
     * beginBroadcast takes a snapshot of the callbacks and must be paired with finishBroadcast; a
     * RemoteException from one client is printed and the loop goes on to the rest.
     */
    private synchronized void startRequest() {
        int count = remoteCallbackList.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                if (remoteCallbackList.getBroadcastItem(i) != null) {
                    remoteCallbackList.getBroadcastItem(i).requestLocation();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        remoteCallbackList.finishBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BACKGROUND_UPDATE_LOCATION:
                        startRequest();
                        serviceStartRequest();
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        serviceStopRequest();
        // kill unregisters all callbacks and makes the list refuse new registrations.
        remoteCallbackList.kill();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the tick chain
        // does not restart until a client calls startRequest again.
        return START_STICKY;
    }

}
