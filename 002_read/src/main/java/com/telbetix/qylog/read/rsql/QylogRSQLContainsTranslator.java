/*
 * Turns an RSQL filter into the literal values it compares against, joined by " && ". getSplitMark
 * gives readers the same separator to split them back.
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

public class QylogRSQLContainsTranslator {
    public static final String DEFAULT_SPLIT_MARK = " && ";

    public static String fromRSQLToContains(String rsql) {
        Node rootNode = new RSQLParser().parse(rsql);

        return rootNode.accept(new QylogRSQLContainsVisitor(DEFAULT_SPLIT_MARK));
    }

    public static String getSplitMark() {
        return DEFAULT_SPLIT_MARK;
    }
}
