/*
 * The configuration file named by the first argument is loaded first, because both the
 * structured-argument class and the archives are looked up from it. Each remaining argument is
 * greeted through the container's instance, so the interceptor fires events for greet and onEvent
 * logs each one. After the container closes, the log API is served.
 */
package com.telbetix.qylog.example;

import com.telbetix.qylog.event.QylogEvent;
import com.telbetix.qylog.event.QylogEventAttribute;
import com.telbetix.qylog.event.QylogEventBean;
import com.telbetix.qylog.event.QylogEventType;
import com.telbetix.qylog.read.QylogLogApi;
import com.telbetix.qylog.readwrite.QylogConfigurator;
import com.telbetix.qylog.write.QylogStructuredArguments;

import java.net.URI;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;

import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Example: loads the configuration, greets each name through the event interceptor, logs each
 * event into the archives and serves QylogLogApi on http://localhost:8080/ until stopped.
 */
@QylogEvent
@ApplicationScoped
public class QylogExample {
    private static final Logger LOGGER = LoggerFactory.getLogger(QylogExample.class);

    @QylogEventType("greet")
    public String greet(@QylogEventAttribute("name") String name) {
        return "hello " + name;
    }

    void onEvent(@Observes QylogEventBean event) {
        // The argument class is picked by this logger's name from the configuration loaded in
        // main.
        LOGGER.info("qylog event {}", QylogStructuredArguments.buildStructuredArgument(LOGGER, "event", event.getEventMap()));
    }

    public static void main(String[] args) throws Exception {
        // args[0] must be the configuration path; with no arguments this line throws.
        QylogConfigurator.init(Paths.get(args[0]));
        try (WeldContainer container = new Weld().initialize()) {
            QylogExample example = container.select(QylogExample.class).get();
            // skip(1) passes over the configuration path. Calls go to the container's instance, so
            // the interceptor sees them.
            Arrays.stream(args).skip(1).forEach(example::greet);
        }
        GrizzlyHttpServerFactory.createHttpServer(URI.create("http://localhost:8080/"), new ResourceConfig(QylogLogApi.class));
        // The thread waits on itself, which never ends, so main does not return while the server
        // runs.
        Thread.currentThread().join();
    }
}
