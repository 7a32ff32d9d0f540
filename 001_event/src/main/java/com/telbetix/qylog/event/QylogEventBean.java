package com.telbetix.qylog.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Qylog event bean, fired by QylogEventInterceptor on method prolog and epilog.
 */
public class QylogEventBean {
    private Map<String, Object> eventMap;

    public Map<String, Object> getEventMap() {
        return eventMap;
    }

    /**
     * Keeps its own copy, since the interceptor reuses the prolog map for the epilog event.
     */
    public void setEventMap(Map<String, Object> eventMap) {
        this.eventMap = new HashMap<>(eventMap);
    }
}
