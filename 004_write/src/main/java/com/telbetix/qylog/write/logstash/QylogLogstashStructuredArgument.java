/*
 * Structured argument that is also a logstash ObjectAppendingMarker, so logstash encoders can
 * write the map under the given field name. The map is also kept here for readers of this
 * interface.
 */
package com.telbetix.qylog.write.logstash;

import com.telbetix.qylog.write.QylogStructuredArgument;

import java.util.Map;

import net.logstash.logback.marker.ObjectAppendingMarker;

public class QylogLogstashStructuredArgument extends ObjectAppendingMarker implements QylogStructuredArgument  {
	
    private static final long serialVersionUID = 1L;
	/**
	 * Kept so that getMap can return the map with its declared type.
	 */
	private Map<String, Object> map = null;  
    
    public QylogLogstashStructuredArgument(String name, Map<String, Object> map) {
    	super(name,map);
    	this.map = map;
    }
    
    /**
     * The field name given to the constructor, not the marker's own name.
     */
    @Override
    public String getName() {
    	return getFieldName();
    }
    
    @Override
    public Map<String, Object> getMap() {
    	return this.map;
    }
}
