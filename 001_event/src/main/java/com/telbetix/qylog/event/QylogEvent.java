/*
 * Runtime CDI interceptor binding, usable on types and methods, inherited by subclasses from
 * class-level use.
 */
package com.telbetix.qylog.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.interceptor.InterceptorBinding;

/**
 * Qylog event interceptor binding.
 */
@Inherited
@InterceptorBinding
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface QylogEvent {
    // CDI compares this member when matching bindings, so QylogEventInterceptor, declared with the
    // default, matches uses leaving it empty.
    String value() default "";
}
