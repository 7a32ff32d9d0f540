/*
 * Exposes a name and its field map for structured log output.
 */
package com.telbetix.qylog.write;

import java.util.Map;

public interface QylogStructuredArgument {
	
	public String getName();
	public Map<String, Object> getMap();
	
}
