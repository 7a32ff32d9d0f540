/*
 * Searches archives stored as files of JSON lines. The RSQL filter is translated twice: into
 * literal substrings used as a cheap per-line pre-check, and into a JSONPath filter over a "logs"
 * array. Files in the configured directory that match the glob are read oldest-modified first.
 * Each line that passes the pre-check is wrapped in a one-element logs array and queried, and the
 * matches are converted to log records.
 */
package com.telbetix.qylog.read.json;

import com.telbetix.qylog.pojo.QylogLogRecord;
import com.telbetix.qylog.pojo.QylogLogSearchResult;
import com.telbetix.qylog.read.QylogLogReader;
import com.telbetix.qylog.read.rsql.QylogRSQLContainsTranslator;
import com.telbetix.qylog.read.rsql.QylogRSQLJSONPathTranslator;
import com.telbetix.qylog.readwrite.utils.QylogJSONUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QylogJsonFileLogReader implements QylogLogReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(QylogJsonFileLogReader.class);

    /**
     * Stored as given, without copying; its keys are only checked when search runs.
     */
    Map<String, String> props;

    public QylogJsonFileLogReader(Map<String, String> props) {
        this.props = props;
    }

    @Override
    public QylogLogSearchResult search(String rsqlFilter) {
        String dir = props.get("dir");

        String glob = props.get("glob");

        String jsonTemplate = props.get("jsonTemplate");

        if (StringUtils.isEmpty(dir) || StringUtils.isEmpty(glob) || StringUtils.isEmpty(jsonTemplate))
            throw new RuntimeException("Missing QylogJsonFileReader props: dir, glob, jsonTemplate");

        // Only the compact layout is accepted, and surf relies on this by treating each line as
        // one complete JSON value.
        if (!"compact".equals(jsonTemplate))
            throw new RuntimeException("Actually works only with compact jsonTemplate!");

        String containsFilter = QylogRSQLContainsTranslator.fromRSQLToContains(rsqlFilter);

        // The "logs" root must match the wrapper key that surf adds to each line, or the path
        // selects nothing.
        String jsonPathFilter = QylogRSQLJSONPathTranslator.fromRSQLToJSONPath(rsqlFilter, "logs");

        QylogLogSearchResult logSearchResult = new QylogLogSearchResult();

        List<JSONObject> jsonObjects = surf(dir, glob, containsFilter, jsonPathFilter);

        List<QylogLogRecord> logRecords = QylogJSONUtils.fromJSON(jsonObjects);

        logSearchResult.setResults(logRecords);

        return logSearchResult;
    }

    private List<JSONObject> surf(String dir, String glob, String containsFilter, String jsonPathFilter) {
        List<JSONObject> jsonObjects = new ArrayList<>();

        List<Path> files = new ArrayList<>();

        try (DirectoryStream<Path> stream =
                     Files.newDirectoryStream(Paths.get(dir), glob)) {
            for (Path p : stream) {
                files.add(p);
            }
        } catch (IOException ex) {
            LOGGER.error("Error while streaming", ex);

            throw new UncheckedIOException(ex);
        }

        // Sorts by last-modified time ascending, so records from older files come first. A file
        // whose time cannot be read compares as equal.
        Collections.sort(files, new Comparator<Path>() {
            @Override
            public int compare(Path o1, Path o2) {
                try {
                    return Files.getLastModifiedTime(o1).compareTo(Files.getLastModifiedTime(o2));
                } catch (IOException ex) {
                    LOGGER.error("Error while sorting", ex);

                    return 0;
                }
            }
        });

        for (Path file : files) {
            jsonObjects.addAll(surf(file, containsFilter, jsonPathFilter));
        }

        return jsonObjects;
    }

    private List<JSONObject> surf(Path path, String containsFilter, String jsonPathFilter) {
        LOGGER.info("Surf in path " + path + " with containsFilter: " + containsFilter + " and jsonPathFilter: " + jsonPathFilter);

        // Example: "level==ERROR;msg==*timeout*" gives the single token "ERROR". If every value
        // has a wildcard, the filter is null; defaultString makes it "", and split yields one
        // empty token that every line contains, so nothing is skipped.
        String[] containsTokens = StringUtils.defaultString(containsFilter).split(QylogRSQLContainsTranslator.getSplitMark());

        List<JSONObject> results = new ArrayList<>();

        BufferedReader br = null;

        String line = null;

        try {
            br = new BufferedReader(new FileReader(path.toFile()));

            while ((line = br.readLine()) != null) {
                boolean containsAllTokens = true;

                for (String containsToken : containsTokens) {
                    // A line must hold every token somewhere in its raw text, in any field. This
                    // only drops lines early; the JSONPath filter decides the real match.
                    containsAllTokens &= line.indexOf(containsToken) >= 0;
                }

                if (containsAllTokens) {
                    // Wrapping makes the line the sole element of a logs array, so
                    // "$.logs[?(...)]" tests that line's object.
                    line = "{\"logs\":[" + line + "]}";

                    results.addAll(QylogJSONUtils.findMany(line, jsonPathFilter));
                }
            }
        } catch (Exception ex) {
            // An error ends reading of this file only: matches already collected from it are still
            // returned, and the remaining files are still read.
            LOGGER.error("Error while json file surfing at line " + line);

            LOGGER.error("Error details ", ex);
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException ex) {
                    LOGGER.error("", ex);
                }
            }
        }

        LOGGER.info("Found {} results", results.size());

        return results;
    }

    @Override
    public Map<String, String> getProps() {
        return props;
    }
}
