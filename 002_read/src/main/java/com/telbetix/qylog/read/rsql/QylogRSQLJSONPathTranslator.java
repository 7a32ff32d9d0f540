/*
 * Wraps the expression built from the RSQL tree in a JSONPath filter over the jsonRoot array, e.g.
 * "$.logs[?(@.level=='ERROR')]".
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

public class QylogRSQLJSONPathTranslator {
    public static String fromRSQLToJSONPath(String rsql, String jsonRoot) {
        Node rootNode = new RSQLParser().parse(rsql);

        return "$." + jsonRoot + "[?(" + rootNode.accept(new QylogRSQLJSONPathVisitor()) + ")]";
    }
}
