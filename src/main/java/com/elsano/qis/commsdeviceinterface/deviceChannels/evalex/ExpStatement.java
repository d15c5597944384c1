/*
 * Parses one "name = expression" statement into a result variable name and a right-hand side. Each
 * chN token found there is mapped to dependent channel N and given a 0.0 placeholder value.
 * Subclasses call build() to run this parse, then create their own evaluator behind evaluate(Map)
 * and validate(). The no-argument evaluate() loads live channel values into chVarValues and then
 * delegates.
 */
package com.elsano.qis.commsdeviceinterface.deviceChannels.evalex;

import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel_Expression;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for expression evaluation
 */
public abstract class ExpStatement {

    protected static final Logger LOGGER = LoggerFactory.getLogger(ExpStatement.class);

    protected final String expressionStatement;
    protected final String originalExpression;
    protected String expressionRhs;
    protected final DependentChannel[] dependentChannels;
    protected final Map<String, DependentChannel> chVarDependentChannels;
    /**
     * Values handed to the evaluator, keyed by variable name. getChVarValues returns this same
     * map, so it can hold extra keys that a caller added.
     */
    protected final Map<String, Object> chVarValues;
    protected String errorMsg;
    protected String resultVarName;
    protected ExpEvaluatorType expEvaluatorType;

    public ExpStatement(String expressionStatement, Channel_Expression channelExpression) {
        this.expressionStatement = expressionStatement;
        this.originalExpression = channelExpression.getExpression();
        this.dependentChannels = channelExpression.getDependentChannels();
        chVarDependentChannels = new HashMap<>();
        chVarValues = new HashMap<>();
    }

    public abstract double evaluate(Map<String, Object> chVarValues);
    public abstract boolean validate();

    /**
     * Returns false with errorMsg set when there is no = sign, when the left side is empty, or
     * when a channel index lies outside dependentChannels.
     */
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
        // Splits at the first = only, so for "y = ch1 * 2" resultVarName becomes "y" and the right
        // side becomes "ch1 * 2".
        resultVarName = expressionStatement.substring(0, equalSignIndex);
        resultVarName = resultVarName.trim();
        if(resultVarName.isEmpty()) {
            errorMsg = "No result variable specified left hand side of the = sign";
            return false;
        }

        // Get the rhs of the expression
        String afterEquals = expressionStatement.substring(equalSignIndex + 1);
        afterEquals = afterEquals.trim();
        expressionRhs = afterEquals;

        // Add any chn to the chVarDependentChannels map / chVarValues map
        chVarDependentChannels.clear();
        // Only ch0 to ch99 are looked for, and matching is by substring, so "ch10" also matches
        // ch1. With three dependent channels, ch1 is registered and ch10 then fails the index
        // check.
        int maxNumberChannels = 100;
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
                // The value is a placeholder. chVarValues is not cleared when the statement is
                // parsed again, so keys a caller added earlier stay in it.
                chVarValues.put(chVar, 0.0);
            }
        }

        // Ready to build the expression
        return true;
    }

    /**
     * Uses replace, so only keys registered during parsing get a live channel value. Keys added by
     * a caller keep whatever they already hold.
     */
    public void populate_chVarValues() {
        for (String chVar : chVarDependentChannels.keySet()) {
            DependentChannel dependentChannel = chVarDependentChannels.get(chVar);
            double dependentChannelValue = dependentChannel.getChannelRef().getChannelValue();
            if(dependentChannel.getOwnerChannelRef() != null) {
                dependentChannelValue = dependentChannel.getChannelRef().getChannelValue();
            }
            chVarValues.replace(chVar, dependentChannelValue);
        }
    }

    public double evaluate() {
        populate_chVarValues();
        return evaluate(chVarValues);
    }

    public Map<String, Object> getChVarValues() {
        return this.chVarValues;
    }

    public String getResultVarName() {
        return this.resultVarName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
