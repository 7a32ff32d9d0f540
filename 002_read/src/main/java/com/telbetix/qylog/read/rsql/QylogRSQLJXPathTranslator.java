/*
 * Builds a JXPath that selects the context node, filtered by the RSQL-derived predicate. A null or
 * empty predicate, as when every comparison has a wildcard, gives plain "/.".
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

import org.apache.commons.lang3.StringUtils;

public class QylogRSQLJXPathTranslator {
    public static String fromRSQLToJXPath(String rsql, String jsonRoot) {
        Node rootNode = new RSQLParser().parse(rsql);

        String predicate = rootNode.accept(new QylogRSQLJXPathVisitor(jsonRoot));

        return StringUtils.isEmpty(predicate) ? "/." : "/.[" + predicate + "]";
    }
}
