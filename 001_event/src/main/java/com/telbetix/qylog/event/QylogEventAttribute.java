package com.telbetix.qylog.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Qylog event attribute, marks a parameter or return value to be included in the event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.TYPE_USE})
public @interface QylogEventAttribute {
    /**
     * Attribute name.
     */
    String value();
}
