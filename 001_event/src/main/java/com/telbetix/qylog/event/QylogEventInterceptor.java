/*
 * Wraps intercepted calls to methods carrying QylogEventType with a before-and-after event pair;
 * other methods just proceed. It builds one map from the event type and the parameters marked
 * QylogEventAttribute, then fires it as a QylogEventBean with status "start". Next it runs the
 * method. It then updates the same map with status "end", a timestamp, the elapsed time and, if
 * marked, the return value, and fires it again.
 */
package com.telbetix.qylog.event;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

/**
 * Qylog event interceptor. A QylogEventBean is eventually fired on method
 * prolog and epilog.
 */
@QylogEvent
@Interceptor
public class QylogEventInterceptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TIMESTAMP = "timestamp";
    private static final String STATUS = "status";
    private static final String ELAPSED = "elapsed";

    /**
     * Event used to fire QylogEventBean instances.
     */
    @Inject
    private Event<QylogEventBean> eventBean;

    /**
     * Only fire an event if a method is annotated with QylogEventType; only
     * parameters annotated with QylogEventAttribute are included in the event.
     */
    @AroundInvoke
    public Object method(InvocationContext ctx) throws Exception {
        final Method method = ctx.getMethod();

        final QylogEventType qylogEventType = method.getAnnotation(QylogEventType.class);
        if (null != qylogEventType) {
            final String eventType = qylogEventType.value();
            // Row i holds the annotations of parameter i, which buildEventMap pairs with
            // parameters[i].
            final Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            final Object[] parameters = ctx.getParameters();
            // Prolog
            final Map<String, Object> eventMap = buildEventMap(eventType, parameters, parameterAnnotations);
            eventMap.put(STATUS, "start");
            final long start = System.currentTimeMillis();
            eventMap.put(TIMESTAMP, start);
            // Boxed as an Integer here, while the epilog stores a Long.
            eventMap.put(ELAPSED, 0);
            fireEvent(eventMap);

            // Method
            final Object response = ctx.proceed();

            // Epilog
            eventMap.put(STATUS, "end");
            final long end = System.currentTimeMillis();
            eventMap.put(TIMESTAMP, end);
            // For example, start 1000 and end 1250 give an elapsed value of 250.
            eventMap.put(ELAPSED, end - start);
            if (null != response) {
                // The return attribute is read as a type-use annotation on the return type, which
                // the TYPE_USE target allows.
                final QylogEventAttribute qylogEventAttributeReturn = method.getAnnotatedReturnType()
                        .getAnnotation(QylogEventAttribute.class);
                if (null != qylogEventAttributeReturn) {
                    // A name equal to a parameter attribute or a reserved key replaces that entry.
                    eventMap.put(qylogEventAttributeReturn.value(), response);
                }
            }
            fireEvent(eventMap);

            return response;
        }

        return ctx.proceed();
    }

    /**
     * Build initial event map.
     */
    private Map<String, Object> buildEventMap(String eventType, Object[] parameters,
            Annotation[][] parameterAnnotations) {
        final HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("type", eventType);

        for (int i = 0; i < parameters.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof QylogEventAttribute) {
                    // When two parameters share a name, the later one wins. A parameter named
                    // "type" replaces the event type. Parameters named status, timestamp or
                    // elapsed are overwritten by the prolog.
                    eventMap.put(((QylogEventAttribute) annotation).value(), parameters[i]);
                }
            }
        }
        return eventMap;
    }

    /**
     * Fire event with the given map.
     */
    private void fireEvent(final Map<String, Object> eventMap) {
        final QylogEventBean qylogEventBean = new QylogEventBean();
        qylogEventBean.setEventMap(eventMap);
        eventBean.fire(qylogEventBean);
    }

}
