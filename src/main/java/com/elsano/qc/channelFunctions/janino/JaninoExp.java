/*
 * Compiles the part after the equals sign of one statement into a Janino expression of type
 * double, whose parameters are the given names, each a double. parseExpression must run first;
 * evaluate then passes values from a name-to-value map in parameter order, and failures are kept
 * in errorMsg, which starts as OK.
 */
package com.elsano.qc.channelFunctions.janino;

import com.elsano.qc.channelFunctions.DependentChannel;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.ExpressionEvaluator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The right hand side of a name = rhs statement, compiled with Janino; each parameter is a double
 */
public class JaninoExp {

    private static final Logger LOGGER = LoggerFactory.getLogger(JaninoExp.class);

    private final String expressionStatement;
    private final List<String> parameters;
    private ExpressionEvaluator evaluator;
    private String errorMsg;

    public JaninoExp(String expressionStatement, List<String> parameters, DependentChannel[] dependentChannels) {
        this.expressionStatement = expressionStatement;
        this.parameters = parameters;
        errorMsg = "OK";
    }

    public boolean parseExpression() {
        // As in EvalExp, only the text after the first equals sign is compiled.
        String rhs = expressionStatement.substring(expressionStatement.indexOf("=") + 1).trim();
        Class<?>[] parameterTypes = new Class<?>[parameters.size()];
        // Every parameter is declared as double, so the map must hold a number that unboxes to
        // double for each name.
        Arrays.fill(parameterTypes, double.class);

        ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator();
        expressionEvaluator.setExpressionType(double.class);
        expressionEvaluator.setParameters(parameters.toArray(new String[0]), parameterTypes);
        try {
            expressionEvaluator.cook(rhs);
        } catch (CompileException e) {
            errorMsg = "Expression parsing exception: " + e.getMessage();
            return false;
        }
        // The evaluator is stored only after a successful compile, so validate can tell from null
        // that compiling failed or never ran.
        evaluator = expressionEvaluator;
        return true;
    }

    public double evaluate(Map<String, Object> chVarValues) {
        Object[] arguments = new Object[parameters.size()];
        for (int i = 0; i < arguments.length; i++) {
            // A name missing from the map yields null here, which the reflective call rejects for
            // a double parameter.
            arguments[i] = chVarValues.get(parameters.get(i));
        }
        try {
            return (Double) evaluator.evaluate(arguments);
        } catch (InvocationTargetException | IllegalArgumentException e) {
            // A parameter without a value, or an exception thrown inside the expression
            Throwable reason = e.getCause() == null ? e : e.getCause();
            errorMsg = "Expression evaluation/parsing exception: " + reason + " for " + parameters + " = " + Arrays.toString(arguments);
            LOGGER.error(errorMsg);
            // Returns Integer.MIN_VALUE on failure, the same marker EvalExp uses.
            return Integer.MIN_VALUE;
        }
    }

    public boolean validate() {
        // Janino checks the whole expression when it compiles it
        if (evaluator == null) {
            errorMsg = "Expression not compiled";
            return false;
        }
        return true;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
