package com.weltezo.ble.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map of decoded values in an Intent extra. The map handed in must itself be
 * serializable, e.g. a HashMap.
 */
public class SerializableMap implements Serializable {

    private final Map<String, Object> map;

    public SerializableMap(Map<String, Object> map) {
        this.map = map;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
