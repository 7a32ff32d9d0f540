package com.telbetix.qylog.write;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import com.telbetix.qylog.readwrite.QylogConfigurator;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbLogRecord;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbManager;
import com.telbetix.qylog.write.json.QylogSimpleJSONStructuredArgument;
import com.telbetix.qylog.write.jsondb.QylogJsondbAppender;
import com.telbetix.qylog.write.logstash.QylogLogstashStructuredArgument;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.logstash.logback.encoder.LogstashEncoder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * Tests the write side of the structured arguments. The configuration, loaded once, maps logger
 * qylog.test.logstash to the Logstash argument class and qylog.test.unknown to a class name that
 * cannot be loaded. The tests check three things. The JsonDB appender stores the standard fields
 * and every structured argument. The argument class is chosen per logger, falling back to simple
 * JSON. LogstashEncoder writes an argument under its own name.
 */
class QylogStructuredArgumentsTest {

	@TempDir
	static Path dir;

	/**
	 * The cast only works when Logback is the SLF4J binding.
	 */
	private static final LoggerContext CONTEXT = (LoggerContext) LoggerFactory.getILoggerFactory();
	private static final Logger LOGSTASH_LOGGER = CONTEXT.getLogger("qylog.test.logstash");

	@BeforeAll
	static void configure() throws Exception {
		Path conf = dir.resolve("qylog.yaml");
		Files.write(conf, String.join("\n",
				"structuredArguments:",
				"  - logger: qylog.test.logstash",
				"    structuredArgumentImpl: " + QylogLogstashStructuredArgument.class.getName(),
				"  - logger: qylog.test.unknown",
				"    structuredArgumentImpl: com.example.NoSuchArgument").getBytes());
		QylogConfigurator.init(conf);
	}

	@Test
	void appenderStoresStandardFieldsAndEveryStructuredArgument() {
		QylogJsondbAppender appender = new QylogJsondbAppender();
		appender.setContext(CONTEXT);
		appender.setLocation(dir.resolve("jsondb").toString());
		// The context and location are set before start, as Logback components expect to be
		// configured before they are started.
		appender.start();
		LOGSTASH_LOGGER.addAppender(appender);

		LOGSTASH_LOGGER.warn("two {} {}",
				QylogStructuredArguments.buildStructuredArgument(LOGSTASH_LOGGER, "ctx", Map.of("user", "ann", "score", new BigDecimal("3.9"))),
				QylogStructuredArguments.buildStructuredArgument(LOGSTASH_LOGGER, "req", Map.of("id", "r1")));
		// Detaching the appender stops logging from the other tests from landing in the store.
		LOGSTASH_LOGGER.detachAppender(appender);

		// The JXPath query matches on the key "ctx.user", so the map given under "ctx" is stored
		// flattened into dotted keys.
		List<QylogJsondbLogRecord> records = new QylogJsondbManager(appender.getLocation()).find("/.[fields/ctx.user='ann']");
		assertEquals(1, records.size());
		Map<String, Object> fields = records.get(0).getFields();
		assertEquals("qylog.test.logstash", fields.get("logger_name"));
		assertEquals("WARN", fields.get("level"));
		// 30000 is Logback's integer value for WARN.
		assertEquals(30000, fields.get("level_value"));
		assertEquals(Thread.currentThread().getName(), fields.get("thread_name"));
		assertTrue(((Number) fields.get("@timestamp")).longValue() > 0);
		assertTrue(((String) fields.get("message")).startsWith("two "));
		// The BigDecimal 3.9 comes back as a number. longValue cuts it to 3, so only the integer
		// part is checked.
		assertEquals(3L, ((Number) fields.get("ctx.score")).longValue());
		// The second argument is stored too, as "req.id", so every argument is kept, not just the
		// first one.
		assertEquals("r1", fields.get("req.id"));
	}

	@Test
	void configuredClassIsChosenPerLoggerElseSimpleJSON() {
		Map<String, Object> map = Map.of("user", "ann");
		assertInstanceOf(QylogLogstashStructuredArgument.class,
				QylogStructuredArguments.buildStructuredArgument(LOGSTASH_LOGGER, "ctx", map));
		// A configured class that cannot be loaded falls back to the simple JSON argument.
		assertInstanceOf(QylogSimpleJSONStructuredArgument.class,
				QylogStructuredArguments.buildStructuredArgument(CONTEXT.getLogger("qylog.test.unknown"), "ctx", map));
		QylogStructuredArgument simple = QylogStructuredArguments.buildStructuredArgument(CONTEXT.getLogger("qylog.test.none"), "ctx", map);
		// A logger with no entry also gets simple JSON, whose text wraps the map under its name.
		assertEquals("{\"ctx\":{\"user\":\"ann\"}}", simple.toString());
	}

	@Test
	void logstashEncoderWritesTheArgumentUnderItsName() {
		LogstashEncoder encoder = new LogstashEncoder();
		encoder.setContext(CONTEXT);
		encoder.start();
		Object argument = QylogStructuredArguments.buildStructuredArgument(LOGSTASH_LOGGER, "ctx", Map.of("user", "ann"));
		// The event is built by hand with the argument array, so the encoder can be tested without
		// a logger or appender.
		LoggingEvent event = new LoggingEvent(getClass().getName(), LOGSTASH_LOGGER, Level.INFO, "hello {}", null, new Object[] {argument});

		String line = new String(encoder.encode(event), StandardCharsets.UTF_8);
		assertTrue(line.contains("\"ctx\":{\"user\":\"ann\"}"), line);
	}
}
