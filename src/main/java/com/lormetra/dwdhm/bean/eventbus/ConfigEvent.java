/*
 * Immutable event pairing a status type with a string-to-string config map; the constructor stores
 * the map reference as given, without copying.
 */
package com.lormetra.dwdhm.bean.eventbus;

import java.util.Map;

/**
 * type 0：无网络；1：请求失败；2：配置已取得
 */
public class ConfigEvent {
    private final int type;
    private final Map<String, String> map;

    public ConfigEvent(int type, Map<String, String> map) {
        this.type = type;
        this.map = map;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
