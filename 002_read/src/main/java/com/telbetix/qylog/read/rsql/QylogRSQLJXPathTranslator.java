package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

public class QylogRSQLJXPathTranslator {
    public static String fromRSQLToJXPath(String rsql, String jsonRoot) {
        Node rootNode = new RSQLParser().parse(rsql);

        String result = "/.[" + rootNode.accept(new QylogRSQLJXPathVisitor(jsonRoot)) + "]";

        return result;
    }
}
