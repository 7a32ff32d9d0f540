package com.telbetix.qylog.readwrite;

import com.telbetix.qylog.readwrite.utils.QylogJSONUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * The Class QylogConfigurator.
 */
public class QylogConfigurator {
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(QylogConfigurator.class);
	
	/** The instance. */
	private static QylogConfigurator INSTANCE = null;
	
	/** The conf. */
	private static JSONObject conf = new JSONObject();
	
	/**
	 * Instantiates a new qylog configurator.
	 *
	 * @param confPath the conf path
	 * @param contextProps the context properties substituted for ${key} placeholders
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private QylogConfigurator(Path confPath, Map<String, String> contextProps) throws IOException {
		// Placeholders are replaced in the raw YAML text before parsing, so they may appear
		// anywhere. Keys missing from contextProps stay as literal ${key}.
		Yaml yaml = new Yaml();
		// Decoded with the platform default charset.
		String config = new String(Files.readAllBytes(confPath));
		for(Map.Entry<String, String> contextProp: contextProps.entrySet()) {
			// Values are Java-escaped first, so a backslash or double quote in a value reaches the
			// YAML text as \\ or \".
			config = config.replace("${" + contextProp.getKey() + "}", StringEscapeUtils.escapeJava(contextProp.getValue()));
		}
		Map<String, Object> map = yaml.load(config);
		// Assigned only after a successful load, so a failing re-init keeps the previous
		// configuration.
		conf = new JSONObject(map);
	}
	
	/**
	 * Inits the.
	 *
	 * @param confPath the conf path
	 * @return the qylog configurator
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static QylogConfigurator init(Path confPath) throws IOException {
		return init(confPath, new HashMap<String,String>());
	}

	/**
	 * Every call builds a new configurator and replaces the shared conf. The static getters always
	 * read the most recent successful load; before any init they find nothing.
	 */
	public static QylogConfigurator init(Path confPath, Map<String, String> contextProps) throws IOException {
		if(INSTANCE == null) {
			LOGGER.info("Init qylog conf manager with path " + confPath);
		} else {
			LOGGER.info("Reinit qylog conf manager with path " + confPath);
		}
		INSTANCE = new QylogConfigurator(confPath, contextProps);
		return INSTANCE;
	}
	
	/**
	 * Gets the log reader by archive.
	 *
	 * @param archive the archive
	 * @return the log reader by archive
	 */
	public static JSONObject getLogReaderByArchive(String archive) {
		// The archive is inserted verbatim inside a quoted filter literal. Only the first matching
		// reader is used.
		JSONObject jsonObject = QylogJSONUtils.findOne(conf.toJSONString(), "$.logReaders[?(@.archive=='" + archive + "')]");
		if(jsonObject != null) {
			return jsonObject;
		} else {
			// An empty object lets callers' get calls return null instead of throwing.
			return new JSONObject();
		}
	}
	
	/**
	 * Gets the log reader impl by archive.
	 *
	 * @param archive the archive
	 * @return the log reader impl by archive
	 */
	public static String getLogReaderImplByArchive(String archive) {
		return (String)getLogReaderByArchive(archive).get("logReaderImpl");
	}
	
	/**
	 * Gets the props by archive.
	 *
	 * @param archive the archive
	 * @return the props by archive
	 */
	public static Map<String,String> getPropsByArchive(String archive) {
		// props is a list of name/value entries. A later duplicate name overwrites an earlier one.
		@SuppressWarnings("unchecked")
		List<JSONObject> jsonProps = (JSONArray)getLogReaderByArchive(archive).get("props");
		Map<String, String> props = new HashMap<String, String>();
		if(jsonProps != null) {
			for(JSONObject jsonObject: jsonProps) {
				// A value that YAML reads as a number or boolean is not a String, and this cast
				// throws.
				props.put((String)jsonObject.get("name"), (String)jsonObject.get("value"));
			}
		}
		return props;
	}
	
	/**
	 * Gets the structured argument by logger.
	 *
	 * @param logger the logger
	 * @return the structured argument by logger
	 */
	// StructuredArguments
	public static JSONObject getStructuredArgumentByLogger(String logger) {
		// Same lookup rules as getLogReaderByArchive: the first match wins, and no match gives an
		// empty object.
		JSONObject jsonObject = QylogJSONUtils.findOne(conf.toJSONString(), "$.structuredArguments[?(@.logger=='" + logger + "')]");
		if(jsonObject != null) {
			return jsonObject;
		} else {
			return new JSONObject();
		}
	}
	
	/**
	 * Gets the structured argument impl by logger.
	 *
	 * @param logger the logger
	 * @return the structured argument impl by logger
	 */
	public static String getStructuredArgumentImplByLogger(String logger) {
		return (String)getStructuredArgumentByLogger(logger).get("structuredArgumentImpl");
	}
}
