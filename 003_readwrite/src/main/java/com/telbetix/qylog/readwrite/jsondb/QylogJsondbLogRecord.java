package com.telbetix.qylog.readwrite.jsondb;

import io.jsondb.annotation.Document;
import io.jsondb.annotation.Id;

import java.util.Map;
import java.util.UUID;

/**
 * The Class QylogJsondbLogRecord: a log record stored as a JsonDB document. It does not extend
 * QylogLogRecord, since JsonDB looks for the id getter and setter only in the topmost superclass.
 */
@Document(collection = "qylogLogRecords", schemaVersion = "1.0")
public class QylogJsondbLogRecord {
	
	/**
	 * The id. JsonDB keys its collection by the id a record has when it is inserted and does not
	 * fill a missing one in, so each new record gets one here.
	 */
	@Id
	private String id = UUID.randomUUID().toString();
	
	/** The fields. */
	private Map<String, Object> fields;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, Object> getFields() {
		return fields;
	}

	public void setFields(Map<String, Object> fields) {
		this.fields = fields;
	}
}
