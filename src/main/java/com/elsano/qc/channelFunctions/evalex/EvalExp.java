/*
 * Parses and evaluates the part after the equals sign of one statement with EvalEx.
 * parseExpression must run first, since it creates the expression that validate and evaluate use;
 * each failure is recorded in errorMsg, which starts as OK.
 */
package com.elsano.qc.channelFunctions.evalex;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.parser.ParseException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The right hand side of a name = rhs statement, evaluated with EvalEx
 */
public class EvalExp {

    private static final Logger LOGGER = LoggerFactory.getLogger(EvalExp.class);

    private final String expressionStatement;
    private Expression expression;
    private String errorMsg;

    public EvalExp(String expressionStatement) {
        this.expressionStatement = expressionStatement;
        errorMsg = "OK";
    }

    public boolean parseExpression() {
        // Takes the text after the first equals sign; with no sign indexOf gives -1, so the whole
        // statement is used.
        String rhs = expressionStatement.substring(expressionStatement.indexOf("=") + 1).trim();
        expression = new Expression(rhs, new QExpressionConfiguration().getConfiguration());
        try {
            // Building the syntax tree here makes syntax errors show up at parse time rather than
            // at the first evaluation.
            expression.getAbstractSyntaxTree();
        } catch (ParseException e) {
            errorMsg = "Expression parsing exception: " + e.getMessage();
            return false;
        }
        return true;
    }

    public double evaluate(Map<String, Object> chVarValues) {
        try {
            return expression.withValues(chVarValues).evaluate().getNumberValue().doubleValue();
        } catch (EvaluationException | ParseException e) {
            errorMsg = "Expression evaluation/parsing exception: " + e.getMessage();
            LOGGER.error(errorMsg);
            // Failures return Integer.MIN_VALUE as a marker value, with the reason in errorMsg and
            // in the log.
            return Integer.MIN_VALUE;
        }
    }

    public boolean validate() {
        try {
            expression.validate();
        } catch (ParseException exception) {
            errorMsg = "Expression failed a validation test - reason: " + exception.getMessage();
            return false;
        }
        return true;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
