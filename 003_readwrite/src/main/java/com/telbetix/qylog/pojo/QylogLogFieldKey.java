package com.telbetix.qylog.pojo;

/**
 * The standard log field names, as LogstashEncoder writes them.
 */
public enum QylogLogFieldKey {
	
	AT_TIMESTAMP("@timestamp"),
	MESSAGE("message"),
	LOGGER_NAME("logger_name"),
	THREAD_NAME("thread_name"),
	LEVEL("level"),
	LEVEL_VALUE("level_value");
	
	/** The value. */
	private final String value;
	
	QylogLogFieldKey(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
