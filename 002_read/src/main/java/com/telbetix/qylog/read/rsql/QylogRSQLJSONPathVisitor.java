/*
 * Turns a parsed RSQL tree into a JSONPath filter expression. Each equality becomes a test on the
 * selected field of the current element, AND nodes join those tests with &&, and OR or other
 * operators throw.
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
import java.util.regex.Pattern;

public class QylogRSQLJSONPathVisitor implements RSQLVisitor<String, String> {
    @Override
    public String visit(final AndNode node, final String param) {
        return String.join(" && ", processNodes(node.getChildren(), param));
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
            // Example: level==err* becomes "@.level=~/\Qerr\E.*\Q\E/i", a case-insensitive regex
            // match where the wildcard spans any text.
            if (argument.contains("*")) {
                // The value is matched literally, except that each * matches anything; a / ends the quote
                // and is escaped, so it cannot end the /regex/ literal.
                return "@." + node.getSelector() + "=~/" + Pattern.quote(argument).replace("*", "\\E.*\\Q").replace("/", "\\E\\/\\Q") + "/i";
            }
            else {
                // Without a wildcard the match is exact and case-sensitive, and the value goes in
                // single quotes after escaping.
                return "@." + node.getSelector() + "=='" + escapeStringLiteral(argument) + "'";
            }
        } else {
            throw new IllegalArgumentException("Unknown or not yet implemented operator: " + op);
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again: it's becomes it\'s.
     */
    private static String escapeStringLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private String[] processNodes(final List<Node> nodes, final String string) {
        String[] results = new String[nodes.size()];

        for (int i = 0; i < nodes.size(); i++) {
            results[i] = nodes.get(i).accept(this, string);
        }

        return results;
    }
}
