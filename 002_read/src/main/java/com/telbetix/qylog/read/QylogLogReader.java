/*
 * Contract for archive readers: run an RSQL filter search and expose configuration properties.
 */
package com.telbetix.qylog.read;

import com.telbetix.qylog.pojo.QylogLogSearchResult;

import java.util.Map;

public interface QylogLogReader {
    QylogLogSearchResult search(String rsqlFilter);

    Map<String, String> getProps();
}
