/*
 * Searches a jsondb store at the configured location. The RSQL filter becomes a JXPath predicate
 * over each record's fields, a QylogJsondbManager opened on that location runs it, and the records
 * it finds become the search result.
 */
package com.telbetix.qylog.read.jsondb;

import com.telbetix.qylog.pojo.QylogLogRecord;
import com.telbetix.qylog.pojo.QylogLogSearchResult;
import com.telbetix.qylog.read.QylogLogReader;
import com.telbetix.qylog.read.rsql.QylogRSQLJXPathTranslator;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbLogRecord;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QylogJsondbLogReader implements QylogLogReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(QylogJsondbLogReader.class);

    Map<String, String> props;

    public QylogJsondbLogReader(Map<String, String> props) {
        this.props = props;
    }

    @Override
    public QylogLogSearchResult search(String rsqlFilter) {

        String location = props.get("location");

        if (StringUtils.isEmpty(location)) throw new RuntimeException("Missing QylogJsondbReader location prop");

        // The translator drops wildcard comparisons, so such terms do not narrow this search. With
        // none left, the path is plain "/." and selects without a predicate.
        String jxPathFilter = QylogRSQLJXPathTranslator.fromRSQLToJXPath(rsqlFilter, "fields");

        QylogLogSearchResult logSearchResult = new QylogLogSearchResult();

        LOGGER.info("Surf in jsondb with location " + location + " with jxPathFilter " + jxPathFilter);

        // A new manager is created on every search, and nothing is kept between calls.
        QylogJsondbManager jsondbManager = new QylogJsondbManager(location);

        List<QylogJsondbLogRecord> jsondbLogRecords = jsondbManager.find(jxPathFilter);

        List<QylogLogRecord> logRecords = new ArrayList<>();

        // Each record is added through a raw-type view of the list, which skips the compile-time
        // element type check.
        for (QylogJsondbLogRecord jsondbLogRecord : jsondbLogRecords) {
            ((List) logRecords).add(jsondbLogRecord);
        }

        logSearchResult.setResults(logRecords);

        return logSearchResult;
    }

    @Override
    public Map<String, String> getProps() {
        return props;
    }
}
