/*
 * HashMap from String keys to DefaultValue values. Each constructor passes straight to the
 * matching HashMap constructor, so the class adds a named type but no behaviour.
 */
package com.allatro.api.v1.ticket;

import java.util.HashMap;
import java.util.Map;

public class DefaultValuesMap extends HashMap<String, DefaultValue> {

    public DefaultValuesMap() {
        super();
    }

    public DefaultValuesMap(int initialCapacity) {
        super(initialCapacity);
    }

    public DefaultValuesMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public DefaultValuesMap(Map<? extends String, ? extends DefaultValue> m) {
        super(m);
    }

}
