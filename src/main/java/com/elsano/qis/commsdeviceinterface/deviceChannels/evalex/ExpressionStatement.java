/*
 * Parses a "name = expression" statement and evaluates its right-hand side directly with the
 * EvalEx library, standing alone rather than extending ExpStatement. build() takes the result name
 * from the left of the first = sign and registers each chN token as a variable seeded with 0.0. It
 * then builds an EvalEx Expression from the right side, using the configuration from
 * QExpressionConfiguration. evaluate() refreshes those variables from the live dependent channels,
 * binds them and returns a double, and validate() reports syntax problems. Failures are recorded
 * in errorMsg rather than thrown.
 */
package com.elsano.qis.commsdeviceinterface.deviceChannels.evalex;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.config.ExpressionConfiguration;
import com.ezylang.evalex.data.EvaluationValue;
import com.ezylang.evalex.parser.ParseException;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.channelFunctions.evalex.QExpressionConfiguration;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel_Expression;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionStatement {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpressionStatement.class);

    private final String expressionStatement;
    private final String originalExpression;
    private final DependentChannel[] dependentChannels;
    private final Map<String, DependentChannel> chVarDependentChannels;
    private final Map<String, Object> chVarValues;
    private String errorMsg;
    private String resultVarName;
    /**
     * Stays null until parsing reaches its last step, which validate checks for.
     */
    private Expression expression;

    public ExpressionStatement(String expressionStatement,  Channel_Expression channelExpression) {
        this.expressionStatement = expressionStatement;
        this.originalExpression = channelExpression.getExpression();
        this.dependentChannels = channelExpression.getDependentChannels();
        chVarDependentChannels = new HashMap<>();
        chVarValues = new HashMap<>();
    }

    public boolean build() {
        errorMsg = "OK";
        return parseExpression();
    }

    private boolean parseExpression() {
        // Check for the = sign
        int equalSignIndex = expressionStatement.indexOf("=");
        if (equalSignIndex == -1) {
            errorMsg = "Missing = sign";
            return false;
        }
        // For "v = ch0 / 2" the result name is "v" and only "ch0 / 2" is given to EvalEx, so the
        // left side is never part of the evaluated text.
        resultVarName = expressionStatement.substring(0, equalSignIndex);
        resultVarName = resultVarName.trim();
        if(resultVarName.isEmpty()) {
            errorMsg = "No result variable specified left hand side of the = sign";
            return false;
        }

        // Get the rhs of the expression
        String afterEquals = expressionStatement.substring(equalSignIndex + 1);
        afterEquals = afterEquals.trim();

        // Add any chn to the chVarDependentChannels map / chVarValues map
        chVarDependentChannels.clear();
        int maxNumberChannels = 100;
        // Because matching is by substring, "ch15" also registers ch1. The index check then
        // rejects ch15 when there are fewer than sixteen dependent channels.
        for (int i = 0; i < maxNumberChannels; i++) {
            String chVar = "ch" + i;
            boolean containsVar = afterEquals.contains(chVar);
            if (containsVar) {
                // The following check is in place to prevent a user inadvertently entering a non-existent channel index, ex. ch7 when only 6 channels present
                if (i >= dependentChannels.length) {
                    errorMsg = "Requested a channel index greater than the number of dependent channels";
                    return false;
                }

                var dependentChannel = dependentChannels[i];
                chVarDependentChannels.put(chVar, dependentChannel);
                chVarValues.put(chVar, 0.0);
            }
        }

        // Ready to build the expression
        QExpressionConfiguration qExpressionConfiguration = new QExpressionConfiguration();
        ExpressionConfiguration expressionConfiguration = qExpressionConfiguration.getConfiguration();
        // Constructing the Expression reports no syntax errors. They surface as ParseException
        // from evaluate or validate, and both of those methods catch it.
        expression = new Expression(afterEquals, expressionConfiguration);
        return true;
    }

    public void populate_chVarValues() {
        for (String chVar : chVarDependentChannels.keySet()) {
            DependentChannel dependentChannel = chVarDependentChannels.get(chVar);
            // replace only updates keys added during parsing, so the map never gains new keys
            // here.
            double dependentChannelValue = dependentChannel.getChannelRef().getChannelValue();
            chVarValues.replace(chVar, dependentChannelValue);
        }
    }

    public double evaluate() {
        populate_chVarValues();
        return evaluate(chVarValues);
    }

    public double evaluate(Map<String, Object> chVarValues) {
        // When no chN variable was found, nothing is bound and the expression is evaluated as it
        // stands.
        if(!chVarValues.isEmpty()) {
            this.expression.withValues(chVarValues);
        }
        // Evaluate the expression
        EvaluationValue result;
        try {
            result = this.expression.evaluate();
        } catch (EvaluationException | ParseException e) {
            String msg = "Expression evaluation/parsing exception: " + e.getMessage();
            LOGGER.error(msg);
            errorMsg = msg;
            // A failure returns Integer.MIN_VALUE, which is -2147483648.0 as a double, and puts
            // the reason in errorMsg. Only errorMsg tells this apart from a real result of that
            // value.
            return Integer.MIN_VALUE;
        }
        // EvalEx returns numbers as BigDecimal, and this converts the result to double.
        double doubleValue = result.getNumberValue().doubleValue();
        return doubleValue;
    }

    public boolean validate() {
        // Null when build() was never called or stopped before creating the Expression.
        if (expression == null) {
            errorMsg = "Expression not generated";
            return false;
        }

        try {
            // Checks syntax without needing variable values, so it can run straight after build().
            expression.validate();
        } catch (ParseException exception) {
            errorMsg = "Expression failed a validation test - reason: " + exception.getMessage();
            return false;
        }
        return true;
    }

    public Map<String, Object> getChVarValues() {
        // Returns the live map, so any entries a caller adds are also bound by the next
        // evaluate().
        return this.chVarValues;
    }

    public String getResultVarName() {
        return this.resultVarName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }


}
