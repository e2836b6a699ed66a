package com.lormetra.dwdhm;

import com.lormetra.dwdhm.ILocationServiceCallback;

interface ILocationService {
    void registerCallback(ILocationServiceCallback cb);
    void startRequest();
    void stopRequest();
    void unregisterCallback(ILocationServiceCallback cb);
}
