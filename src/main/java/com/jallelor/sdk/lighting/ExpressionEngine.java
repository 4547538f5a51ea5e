/*
 * Parses a formula once into a tree of Node closures by precedence climbing, caches the tree by
 * its text, and evaluates it against the current variables, constants and functions. Names are
 * looked up only at evaluation, so variables and functions can change between calls without
 * reparsing. Only adding an operator clears the cache, because operators decide the shape of the
 * tree. The Parser reads operands (signs, parentheses, numbers, names and one-argument calls) and
 * then folds in binary operators for as long as they bind tighter than the caller's minimum.
 */
package com.jallelor.sdk.lighting;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates the lighting model's infix formulas: numbers, variables and constants, one-argument
 * functions, parentheses, unary minus and the operators + - * / % ^ plus those added.
 * Every failure (syntax, unknown name) is an EvaluationException.
 */
class ExpressionEngine {

    interface Function {
        /**
         * Receives the called name along with the argument; the argument is evaluated only when,
         * and as often as, getValue is called.
         */
        double apply(String name, Variable argument) throws EvaluationException;
    }

    interface OperatorFunction {
        double apply(double left, char operator, double right) throws EvaluationException;
    }

    /**
     * A function's argument, evaluated when the function asks for it.
     */
    interface Variable {
        double getValue() throws EvaluationException;
    }

    /**
     * A binary operator. It binds its left operand with leftPrecedence and its right operand with
     * rightPrecedence; higher binds tighter. A right-associative operator groups a ^ b ^ c as
     * a ^ (b ^ c).
     */
    static final class Operator {
        static final int BINARY = 'B';

        final char symbol;
        /**
         * leftPrecedence is compared with the caller's minimum to decide whether the operator
         * joins the current expression; rightPrecedence is the minimum used to parse its right
         * operand.
         */
        final int leftPrecedence;
        final int rightPrecedence;
        final boolean rightAssociative;
        final OperatorFunction function;

        Operator(char symbol, int leftPrecedence, int rightPrecedence, int kind, boolean rightAssociative,
                 OperatorFunction function) {
            // kind must be BINARY; anything else throws IllegalArgumentException.
            if (kind != BINARY) {
                throw new IllegalArgumentException("Only binary operators can be added: " + symbol);
            }
            this.symbol = symbol;
            this.leftPrecedence = leftPrecedence;
            this.rightPrecedence = rightPrecedence;
            this.rightAssociative = rightAssociative;
            this.function = function;
        }
    }

    private interface Node {
        double evaluate();
    }

    /**
     * Keyed by the single character that introduces the operator in the text.
     */
    private final Map<Character, Operator> operators = new HashMap<>();
    private final Map<String, Function> functions = new HashMap<>();
    private final Map<String, Double> constants = new HashMap<>();
    private final Map<String, Double> variables = new HashMap<>();
    /**
     * Trees keyed by formula text; each is valid only for the operator set it was parsed with.
     */
    private final Map<String, Node> parsed = new HashMap<>();

    ExpressionEngine() {
        // + and - bind at 20, *, / and % at 30, and ^ at 50, so 1 + 2 * 3 ^ 2 parses as 1 + (2 *
        // (3 ^ 2)) = 19.
        addOperator(new Operator('+', 20, 20, Operator.BINARY, false, (l, o, r) -> l + r));
        addOperator(new Operator('-', 20, 20, Operator.BINARY, false, (l, o, r) -> l - r));
        addOperator(new Operator('*', 30, 30, Operator.BINARY, false, (l, o, r) -> l * r));
        // Division is floating point, so 1 / 0 gives Infinity and 0 / 0 gives NaN rather than an
        // error.
        addOperator(new Operator('/', 30, 30, Operator.BINARY, false, (l, o, r) -> l / r));
        // % is Java's floating remainder and takes the sign of the left operand: -7 % 3 = -1.
        addOperator(new Operator('%', 30, 30, Operator.BINARY, false, (l, o, r) -> l % r));
        addOperator(new Operator('^', 50, 50, Operator.BINARY, true, (l, o, r) -> Math.pow(l, r)));
    }

    ExpressionEngine defineFunction(String name, Function function) {
        // Replaces any function with the same name; cached trees pick up the new one at their next
        // evaluation.
        functions.put(name, function);
        return this;
    }

    ExpressionEngine addOperator(Operator operator) {
        operators.put(operator.symbol, operator);
        // Trees parsed under the old operator set could group differently, so they are dropped.
        parsed.clear();
        return this;
    }

    ExpressionEngine setConstant(String name, double value) {
        constants.put(name, value);
        return this;
    }

    ExpressionEngine setVariable(String name, double value) {
        // Replaces any earlier value; cached trees read the new one at their next evaluation.
        variables.put(name, value);
        return this;
    }

    /**
     * A null value leaves the variable undefined.
     */
    ExpressionEngine setOptionalVariable(String name, Double value) {
        // Removing the value lets a constant with the same name show through, or leaves the name
        // unknown.
        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value);
        }
        return this;
    }

    double calculate(String formula) throws EvaluationException {
        if (formula == null) {
            throw new EvaluationException("No formula");
        }
        Node node = parsed.get(formula);
        if (node == null) {
            // A syntax error throws here and nothing is cached, so the same bad formula is parsed
            // and fails again on every call.
            node = new Parser(formula).parseAll();
            parsed.put(formula, node);
        }
        // Unknown names fail here, not at parse time.
        return node.evaluate();
    }

    private double valueOf(String name) {
        // Variables are checked before constants, so a variable shadows a constant with the same
        // name.
        Double value = variables.get(name);
        if (value == null) {
            value = constants.get(name);
        }
        if (value == null) {
            throw new EvaluationException("Unknown variable: " + name);
        }
        return value;
    }

    private final class Parser {
        private final String text;
        private int position;

        Parser(String text) {
            this.text = text;
        }

        Node parseAll() {
            // A minimum of 0 admits every operator, since all precedences are above 0.
            Node node = parseExpression(0);
            skipSpaces();
            // Text left over after a complete expression, such as the ')' in 1) or the e in 1e, is
            // an error.
            if (position < text.length()) {
                throw error("Unexpected '" + text.charAt(position) + "'");
            }
            return node;
        }

        private Node parseExpression(int minPrecedence) {
            Node left = parseOperand();
            while (true) {
                skipSpaces();
                if (position >= text.length()) {
                    return left;
                }
                final Operator operator = operators.get(text.charAt(position));
                // An operator joins only when its left precedence is above the minimum: in a + b +
                // c, the inner call for b has a minimum of 20, so the second + (20) is left to the
                // outer loop, giving (a + b) + c.
                if (operator == null || operator.leftPrecedence <= minPrecedence) {
                    return left;
                }
                position++;
                final Node l = left;
                // For ^ the right operand is parsed with a minimum of 49, so a following ^ at 50
                // is taken inside it: 2 ^ 3 ^ 2 = 2 ^ 9 = 512.
                final Node r = parseExpression(operator.rightAssociative ? operator.rightPrecedence - 1 : operator.rightPrecedence);
                // The left operand, then the right, is evaluated on every evaluation; nothing is
                // folded at parse time.
                left = () -> operator.function.apply(l.evaluate(), operator.symbol, r.evaluate());
            }
        }

        private Node parseOperand() {
            skipSpaces();
            if (position >= text.length()) {
                throw error("Missing operand");
            }
            char c = text.charAt(position);
            if (c == '-' || c == '+') {
                position++;
                // A sign binds with 40, above * and below ^: -2 ^ 2 is -(2 ^ 2) = -4, and -a * b
                // is (-a) * b.
                final Node operand = parseExpression(40);
                // Unary plus returns the operand itself.
                return c == '-' ? () -> -operand.evaluate() : operand;
            }
            if (c == '(') {
                position++;
                Node inner = parseExpression(0);
                expect(')');
                return inner;
            }
            // A leading dot starts a number, so .5 reads as 0.5.
            if (Character.isDigit(c) || c == '.') {
                return parseNumber();
            }
            if (Character.isLetter(c) || c == '_') {
                int start = position;
                // A name starts with a letter or an underscore and continues with letters, digits
                // and underscores.
                while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_')) {
                    position++;
                }
                final String name = text.substring(start, position);
                skipSpaces();
                // Spaces may sit between a name and its '(', so f (x) is a call.
                if (position < text.length() && text.charAt(position) == '(') {
                    position++;
                    // The argument is a single expression, so a comma fails at expect(')').
                    final Node argument = parseExpression(0);
                    expect(')');
                    return () -> {
                        // The function is looked up at each evaluation, so one defined after
                        // parsing is found.
                        Function function = functions.get(name);
                        if (function == null) {
                            throw new EvaluationException("Unknown function: " + name);
                        }
                        // The argument node is passed unevaluated, as a Variable.
                        return function.apply(name, argument::evaluate);
                    };
                }
                return () -> valueOf(name);
            }
            throw error("Unexpected '" + c + "'");
        }

        private Node parseNumber() {
            int start = position;
            while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.')) {
                position++;
            }
            // An exponent is read only when e or E is followed by a digit or a sign: 2e3 is 2000
            // and 1.5E-2 is 0.015, while in 2e the e is left over and fails as unexpected text.
            if (position < text.length() && (text.charAt(position) == 'e' || text.charAt(position) == 'E')
                    && position + 1 < text.length() && (Character.isDigit(text.charAt(position + 1))
                    || text.charAt(position + 1) == '-' || text.charAt(position + 1) == '+')) {
                position += 2;
                while (position < text.length() && Character.isDigit(text.charAt(position))) {
                    position++;
                }
            }
            try {
                // Double.parseDouble rejects forms the scan lets through, such as 1.2.3 or 1e-,
                // and these give a Bad number error.
                final double value = Double.parseDouble(text.substring(start, position));
                return () -> value;
            } catch (NumberFormatException e) {
                throw error("Bad number " + text.substring(start, position));
            }
        }

        private void expect(char c) {
            skipSpaces();
            if (position >= text.length() || text.charAt(position) != c) {
                throw error("Expected '" + c + "'");
            }
            position++;
        }

        private void skipSpaces() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }

        private EvaluationException error(String message) {
            // The position is where scanning stopped, counted from 0.
            return new EvaluationException(message + " at " + position + " in \"" + text + "\"");
        }
    }
}
