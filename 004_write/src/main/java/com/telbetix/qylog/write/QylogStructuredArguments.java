/*
 * Builds a structured log argument whose class is chosen per logger by configuration and created
 * reflectively through its (String, Map) constructor. Any failure, such as an unknown class name,
 * a missing constructor or a class of the wrong type, yields the JSON-based default instead.
 */
package com.telbetix.qylog.write;

import com.telbetix.qylog.readwrite.QylogConfigurator;
import com.telbetix.qylog.write.json.QylogSimpleJSONStructuredArgument;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QylogStructuredArguments {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(QylogStructuredArguments.class);
		
	public static QylogStructuredArgument buildStructuredArgument(Logger logger, String name, Map<String, Object> map) {
		String structuredArgumentImpl = QylogConfigurator.getStructuredArgumentImplByLogger(logger.getName());
		QylogStructuredArgument qylogStructuredArgument = null;
		try {
			// A null class name also makes this throw, so that case also ends in the fallback.
			Class<?> cl = Class.forName(structuredArgumentImpl); 
	        Constructor<?> cons = cl.getConstructor(String.class, Map.class);
	        qylogStructuredArgument = (QylogStructuredArgument)cons.newInstance(name, map);
		} catch (Exception e) {
			// falls back to the default implementation below
		}
		if (qylogStructuredArgument == null) {
			qylogStructuredArgument = new QylogSimpleJSONStructuredArgument(name, map);
		}
		return qylogStructuredArgument;
	}
		
	
}
