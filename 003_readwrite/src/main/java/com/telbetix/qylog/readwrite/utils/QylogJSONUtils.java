package com.telbetix.qylog.readwrite.utils;

import com.github.wnameless.json.flattener.JsonFlattener;
import com.telbetix.qylog.pojo.QylogLogRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsfr.json.JsonPathListener;
import org.jsfr.json.JsonSurfer;
import org.jsfr.json.JsonSurferJsonSimple;
import org.jsfr.json.ParsingContext;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class QylogJSONUtils.
 */
public class QylogJSONUtils {
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(QylogJSONUtils.class);

	/**
	 * Find many.
	 *
	 * @param jsonString the json string
	 * @param jsonPath the json path
	 * @return the list
	 */
	public static List<JSONObject> findMany(String jsonString, String jsonPath) {
		final List<JSONObject> results = new ArrayList<>();
		JsonSurfer surfer = JsonSurferJsonSimple.INSTANCE;
		// The surfer is shared, but each call builds its own binding. Matches arrive in document
		// order.
		surfer.configBuilder().bind(jsonPath, new JsonPathListener() {

			@Override
			public void onValue(Object value, ParsingContext context) {
				// Every match must be a JSON object; a path that hits a string, number or array
				// throws ClassCastException.
				results.add((JSONObject)value);
			}

		}).buildAndSurf(jsonString);
		return results;
	}

	/**
	 * Find one.
	 *
	 * @param jsonString the json string
	 * @param jsonPath the json path
	 * @return the JSON object
	 */
	public static JSONObject findOne(String jsonString, String jsonPath) {
		// The whole document is still surfed; only the first match in document order is kept.
		List<JSONObject> results = findMany(jsonString, jsonPath);
		if (results != null && results.size() > 0) {
			return results.get(0);
		}
		return null;
	}
	
	/**
	 * From JSON.
	 *
	 * @param jsonObjects the list of JSON objects
	 * @return the list of QylogLogRecord objects
	 */
	public static List<QylogLogRecord> fromJSON(List<JSONObject> jsonObjects) {
		List<QylogLogRecord> logRecords = new ArrayList<QylogLogRecord>();
		for(JSONObject jsonObject: jsonObjects) {
			logRecords.add(fromJSON(jsonObject));
		}
		return logRecords;
	}
	
	/**
	 * From JSON.
	 *
	 * @param jsonObject the JSON object
	 * @return the QylogLogRecord object
	 */
	public static QylogLogRecord fromJSON(JSONObject jsonObject) {
		String json = jsonObject.toJSONString();
		// flatten the json
		Map<String, Object> flattenJson = JsonFlattener.flattenAsMap(json);
		// convert json in QylogLogRecord
		QylogLogRecord logRecord = new QylogLogRecord();
		// Nested keys come out dot-joined and array elements indexed. For example, {"a":{"b":[1]}}
		// becomes "a.b[0]" = 1.
		logRecord.setFields(flattenJson);
		return logRecord;
	}
	
	/**
	 * Map to JSON (only first level)
	 * @param name
	 * @param map
	 * @return json
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject toJSON(String name, Map<String,Object> map) {
		JSONObject jsonRoot = new JSONObject();
		JSONObject jsonMap = new JSONObject();
		// This is a shallow copy: nested values are the same objects as in map.
		jsonMap.putAll(map);
		jsonRoot.put(name, jsonMap);
		return jsonRoot;
	}
	
	/**
	 * Flatten map
	 * @param name
	 * @param map
	 * @return map
	 */
	public static Map<String, Object> flattenMap(String name, Map<String,Object> map) {
		JSONObject json = toJSON(name, map);
		// Every key gets the name prefix. For example, flattenMap("ctx", {user=x}) gives
		// {"ctx.user"=x}.
		return JsonFlattener.flattenAsMap(json.toJSONString());
	}
}
