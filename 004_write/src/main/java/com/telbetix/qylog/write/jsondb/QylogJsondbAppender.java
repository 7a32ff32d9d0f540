/*
 * Logback appender that turns each event into a field map and saves it as a record in the store at
 * the configured location. Fields from structured arguments are flattened and merged first, and
 * the standard event fields are added afterwards, so those standard keys win over any argument
 * field with the same name.
 */
package com.telbetix.qylog.write.jsondb;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.telbetix.qylog.pojo.QylogLogFieldKey;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbLogRecord;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbManager;
import com.telbetix.qylog.readwrite.utils.QylogJSONUtils;
import com.telbetix.qylog.write.QylogStructuredArgument;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class QylogJsondbAppender extends  AppenderBase<ILoggingEvent> {
	
	private String location;
				
	@Override
	protected void append(ILoggingEvent event) {
		// A new manager is built for every event from the location held at that moment.
		QylogJsondbManager jsondbManager = new QylogJsondbManager(location);
		QylogJsondbLogRecord jsondbLogRecord = convert(event);	
		jsondbManager.save(jsondbLogRecord);
	}
	
	private QylogJsondbLogRecord convert(ILoggingEvent event) {
		Map<String, Object> fields = new HashMap<>();
		if(event.getArgumentArray()!=null) {
			for (Object argument : event.getArgumentArray()) {
				if(argument instanceof QylogStructuredArgument) {
					QylogStructuredArgument structuredArgument = (QylogStructuredArgument)argument;
					// Each structured argument's fields are merged in under its own name.
					fields.putAll(QylogJSONUtils.flattenMap(structuredArgument.getName(), structuredArgument.getMap()));
				}
			}
			// Runs only when arguments exist, and turns every decimal value into a long, dropping
			// any fraction: 3.9 becomes 3.
			convertBigDecimalIntoLong(fields);
		}
		QylogJsondbLogRecord jsondbLogRecord = new QylogJsondbLogRecord();
		fields.put(QylogLogFieldKey.AT_TIMESTAMP.getValue(),event.getTimeStamp());
		fields.put(QylogLogFieldKey.MESSAGE.getValue(),event.getFormattedMessage());
		fields.put(QylogLogFieldKey.LOGGER_NAME.getValue(),event.getLoggerName());
		fields.put(QylogLogFieldKey.THREAD_NAME.getValue(),event.getThreadName());
		fields.put(QylogLogFieldKey.LEVEL.getValue(),event.getLevel().levelStr);
		fields.put(QylogLogFieldKey.LEVEL_VALUE.getValue(),event.getLevel().levelInt);
		jsondbLogRecord.setFields(fields);
		return jsondbLogRecord;
	}
	
	private void convertBigDecimalIntoLong(Map<String, Object> flattenedMap) {
		// Replacing the value of an existing key does not change the map's structure, so putting
		// during this iteration is allowed.
		for (Map.Entry<String,Object> entry : flattenedMap.entrySet()) {
			if(entry.getValue() instanceof BigDecimal) {
				flattenedMap.put(entry.getKey(),((BigDecimal)entry.getValue()).longValue());
			}
		}
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
