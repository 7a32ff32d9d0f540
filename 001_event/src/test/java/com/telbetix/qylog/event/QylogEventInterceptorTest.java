/*
 * Checks, in a Weld SE container, what events the interceptor fires for the methods of a
 * @QylogEvent bean. Collector observes each QylogEventBean and adds its map to the static EVENTS
 * list, which is cleared before each test while the container is started only once. An annotated
 * call is expected to fire a start event and then an end event. The end event adds the elapsed
 * time and the annotated return value. A method without an event type fires nothing, and a method
 * that throws fires only its start event.
 */
package com.telbetix.qylog.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Observes;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QylogEventInterceptorTest {
    /**
     * Static, because Collector instances are created by the container and have no other way to
     * hand their maps to the tests.
     */
    private static final List<Map<String, Object>> EVENTS = new ArrayList<>();
    private static WeldContainer container;
    private static EventBean bean;

    @QylogEvent
    public static class EventBean {
        @QylogEventType("x")
        public @QylogEventAttribute("greeting") String greet(@QylogEventAttribute("name") String name, String other)
                throws InterruptedException {
            // The 5 ms sleep gives the end event an elapsed value that the test can check to be at
            // least 5.
            Thread.sleep(5);
            return "hello " + name;
        }

        public String plain(@QylogEventAttribute("name") String name) {
            return name;
        }

        @QylogEventType("x")
        public void fail(@QylogEventAttribute("name") String name) {
            throw new IllegalStateException(name);
        }
    }

    public static class Collector {
        void onEvent(@Observes QylogEventBean event) {
            EVENTS.add(event.getEventMap());
        }
    }

    @BeforeAll
    static void start() {
        container = new Weld().initialize();
        bean = container.select(EventBean.class).get();
    }

    @AfterAll
    static void stop() {
        container.close();
    }

    @BeforeEach
    void clear() {
        EVENTS.clear();
    }

    @Test
    void firesStartAndEndEvents() throws Exception {
        assertEquals("hello ann", bean.greet("ann", "ignored"));

        assertEquals(2, EVENTS.size());
        Map<String, Object> start = EVENTS.get(0);
        Map<String, Object> end = EVENTS.get(1);
        // The start map has elapsed 0. The unannotated "other" argument is missing, so only
        // annotated parameters are recorded. The timestamp is read back from the map, since it is
        // wall-clock time.
        assertEquals(Map.of("type", "x", "name", "ann", "status", "start", "elapsed", 0, "timestamp",
                start.get("timestamp")), start);
        long elapsed = (Long) end.get("elapsed");
        // The end timestamp must equal start plus elapsed, for example 1000 + 6 = 1006. The
        // annotated return value shows up under "greeting".
        assertEquals(Map.of("type", "x", "name", "ann", "status", "end", "elapsed", elapsed, "timestamp",
                (Long) start.get("timestamp") + elapsed, "greeting", "hello ann"), end);
        assertTrue(elapsed >= 5);
    }

    @Test
    void unannotatedMethodFiresNothingAndThrowingMethodOnlyStart() {
        assertEquals("bob", bean.plain("bob"));
        assertTrue(EVENTS.isEmpty());

        assertThrows(IllegalStateException.class, () -> bean.fail("bob"));
        assertEquals(1, EVENTS.size());
        assertEquals("start", EVENTS.get(0).get("status"));
        // No "greeting" key, because the method threw and so had no return value to record.
        assertFalse(EVENTS.get(0).containsKey("greeting"));
    }
}
