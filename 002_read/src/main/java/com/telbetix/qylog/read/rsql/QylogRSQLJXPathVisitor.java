/*
 * Turns a parsed RSQL tree into a JXPath predicate over the fields under jsonRoot. Each literal
 * equality compares jsonRoot/selector with a quoted value, and AND nodes join with "and". Wildcard
 * comparisons are left out, and OR or other operators throw.
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class QylogRSQLJXPathVisitor implements RSQLVisitor<String, String> {
    private String jsonRoot;

    public QylogRSQLJXPathVisitor(String jsonRoot) {
        this.jsonRoot = jsonRoot;
    }

    @Override
    public String visit(final AndNode node, final String param) {
        // Example with root "fields": "level==ERROR;host==web*" gives "fields/level='ERROR'",
        // because the wildcard term returns null and is filtered out.
        return Stream.of(processNodes(node.getChildren(), param)).filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining(" and "));
    }

    @Override
    public String visit(final OrNode node, final String param) {
        throw new IllegalArgumentException("Not yet implemented operator: " + node.getOperator());
    }

    @Override
    public String visit(final ComparisonNode node, final String param) {
        ComparisonOperator op = node.getOperator();
        String argument = node.getArguments().get(0);

        if (op.equals(RSQLOperators.EQUAL)) {
            if (argument.contains("*")) {
                /**
                 * Ignoring wildcharded elements at early stages is less expensive than
                 * processing all contains in jsonPath engine
                 */
                return null;
            }
            else {
                return jsonRoot + "/" + node.getSelector() + "=" + toXPathLiteral(argument);
            }
        } else {
            throw new IllegalArgumentException("Unknown or not yet implemented operator: " + op);
        }
    }

    /**
     * XPath literals have no escape character, so this picks single quotes, else double quotes,
     * else a concat of pieces. Example: a'b"c becomes concat('a', "'", 'b"c').
     */
    private static String toXPathLiteral(String value) {
        if (!value.contains("'")) {
            return "'" + value + "'";
        }
        if (!value.contains("\"")) {
            return "\"" + value + "\"";
        }
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }

    /**
     * Visits each child with this visitor. Wildcard children leave null slots, which the AND join
     * then drops.
     */
    private String[] processNodes(final List<Node> nodes, final String string) {
        String[] results = new String[nodes.size()];

        for (int i = 0; i < nodes.size(); i++) {
            results[i] = nodes.get(i).accept(this, string);
        }

        return results;
    }
}
