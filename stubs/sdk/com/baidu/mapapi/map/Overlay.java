/* Stand-in for the Baidu map SDK's Overlay: something drawn on the map, with its stacking order. */
package com.baidu.mapapi.map;

public class Overlay {
    int zIndex;

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
