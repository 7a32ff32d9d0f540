/*
 * Holds a name and a field map and renders them as a JSON string through toString. It is the
 * default structured argument when no configured implementation can be built.
 */
package com.telbetix.qylog.write.json;

import com.telbetix.qylog.readwrite.utils.QylogJSONUtils;
import com.telbetix.qylog.write.QylogStructuredArgument;

import java.util.Map;

public class QylogSimpleJSONStructuredArgument implements QylogStructuredArgument {

	private String name;
	private Map<String, Object> map = null;
	
	public QylogSimpleJSONStructuredArgument(String name, Map<String, Object> map) {
		this.name = name;
		this.map = map;
	}
		
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public Map<String, Object> getMap() {
		return map;
	}	
	
	@Override
	public String toString() {
		return QylogJSONUtils.toJSON(name, this.map).toJSONString();
	}
	
}
