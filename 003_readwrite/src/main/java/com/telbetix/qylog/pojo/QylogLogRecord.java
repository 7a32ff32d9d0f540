package com.telbetix.qylog.pojo;

import java.util.Map;

/**
 * The Class QylogLogRecord: the flattened fields of one log line.
 */
public class QylogLogRecord {
	
	/** The fields. */
	private Map<String, Object> fields;

	public Map<String, Object> getFields() {
		return fields;
	}

	public void setFields(Map<String, Object> fields) {
		this.fields = fields;
	}
}
