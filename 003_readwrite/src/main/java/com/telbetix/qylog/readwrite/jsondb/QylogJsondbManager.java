package com.telbetix.qylog.readwrite.jsondb;

import io.jsondb.JsonDBTemplate;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class QylogJsondbManager.
 */
public class QylogJsondbManager {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(QylogJsondbManager.class);
	
	/** The jsondb template. */
	private JsonDBTemplate jsonDBTemplate;
	
	/**
	 * Instantiates a new qylog jsondb manager.
	 *
	 * @param location the location
	 */
	public QylogJsondbManager(String location) {
		LOGGER.info("Init jsondb template for location " + location);
		// JsonDB scans this package for document classes, so QylogJsondbLogRecord must stay in it.
		String baseScanPackage = "com.telbetix.qylog.readwrite.jsondb";
		
		jsonDBTemplate = new JsonDBTemplate(location, baseScanPackage);
		// Creating the collection up front keeps save and find from failing on a fresh location.
		if(!jsonDBTemplate.collectionExists(QylogJsondbLogRecord.class)) {
			jsonDBTemplate.createCollection(QylogJsondbLogRecord.class);
		}
	}
	
	/**
	 * Save.
	 *
	 * @param jsondbLogRecord the qylog jsondb log record
	 */
	public void save(QylogJsondbLogRecord jsondbLogRecord) {
		jsonDBTemplate.insert(jsondbLogRecord);
	}
	
	/**
	 * Find.
	 *
	 * @param jxPath the JXPath
	 * @return the list
	 */
	public List<QylogJsondbLogRecord> find(String jxPath) {
		// The query is a JXPath expression over the collection. No matches gives an empty list.
		return jsonDBTemplate.find(jxPath, QylogJsondbLogRecord.class);
	}
}
