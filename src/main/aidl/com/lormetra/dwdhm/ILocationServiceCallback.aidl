package com.lormetra.dwdhm;

interface ILocationServiceCallback {
    void requestLocation();
}
