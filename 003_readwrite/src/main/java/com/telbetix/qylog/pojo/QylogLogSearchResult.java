/*
 * Carries one search answer: the URI of the request that produced it and the records that matched,
 * with plain getters and setters and no checks.
 */
package com.telbetix.qylog.pojo;

import java.util.List;

/**
 * The Class QylogLogSearchResult.
 */
public class QylogLogSearchResult {
	
	/** The request uri. */
	private String uri;
	
	/** The matching records. */
	private List<QylogLogRecord> results;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public List<QylogLogRecord> getResults() {
		return results;
	}

	public void setResults(List<QylogLogRecord> results) {
		this.results = results;
	}
}
