package com.elsano.qis.commsdeviceinterface.deviceChannels.evalex;

import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qc.utils.Magnitude;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel_Expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Splits a channel expression into ;-separated statements, evaluates them in order, and returns
 * the value of the final exp= statement. build() must succeed before evaluate() or validate().
 */
public class SynChExpression {

    private final Channel_Expression channelExpression;
    private final ExpEvaluatorType expEvaluatorType;
    private final String originalExpression;
    private final DependentChannel[] dependentChannels;
    private final Map<String, DependentChannel> chVarDependentChannels;
    private final Map<String, Object> chVarValues;
    private String errorMsg;
    private ExpStatement synChExpression;
    private List<ExpStatement> subExpressions;
    private Map<String, ExpStatement> subExpressionsLookUp;
    private boolean hasSubExpressions;

    public SynChExpression(Channel_Expression channelExpression, ExpEvaluatorType expEvaluatorType) {
        this.channelExpression = channelExpression;
        this.expEvaluatorType = expEvaluatorType;
        this.originalExpression = channelExpression.getExpression();
        this.dependentChannels = channelExpression.getDependentChannels();
        chVarDependentChannels = new HashMap<>();
        chVarValues = new HashMap<>();
    }

    public boolean build() {
        errorMsg = "OK";
        boolean ok = parseExpression();
        if(!ok) {
            return false;
        }
        return true;
    }

    private boolean parseExpression() {
        // look for ; chars in the Channel_Expression
        String originalExpressionTrimmed = originalExpression.trim();

        // Count the number of sub expressions, separated using the ; char
        long count = originalExpressionTrimmed.chars().filter(ch -> ch == ';').count();
        boolean ok;

        // Example: "a = ch0*2; exp = a + ch1" has one ; that is not at the end, so it is handled
        // as sub-expressions.
        if(count == 0) {
            // No sub statements
            ok = parseExpression_no_sub_expressions();
        }
        else if(count == 1) {
            int index = originalExpressionTrimmed.indexOf(";");
            // A single trailing ; only ends the statement, so "exp = ch0;" is parsed as one
            // statement.
            if(index == originalExpressionTrimmed.length() - 1) {
                // No sub statements
                ok = parseExpression_no_sub_expressions();
            }
            else {
                // Have sub expressions
                ok = parseExpression_sub_expressions();
            }
        }
        else {
            // Have sub expressions
            ok = parseExpression_sub_expressions();
        }
        return ok;
    }

    private boolean parseExpression_sub_expressions() {
        hasSubExpressions = true;
        subExpressions = new ArrayList<>();
        subExpressionsLookUp = new HashMap<>();

        // break the sub expressions into strings, separated by ; chars
        String originalExpressionTrimmed = originalExpression.trim();
        // split drops trailing empty tokens. "exp = ch0;;" has two ; but yields one token, so it
        // is rejected.
        String[] tokens = originalExpressionTrimmed.split(";");
        int numberTokens = tokens.length;
        if(numberTokens < 2) {
            errorMsg = "Invalid use of end of statement character ;";
            return false;
        }

        // Create the sub expressions
        Set<String> subExpVars = new HashSet<>();
        for (int i = 0; i < numberTokens; i++) {
            String expStatement = tokens[i].trim();
            ExpStatement expressionStatement;

            // EVAL EX used
            if(expEvaluatorType == ExpEvaluatorType.EVAL_EX) {
                // The constructor only parses, so the result name and ch variables are available
                // before build() below.
                expressionStatement = new EvalExpStatement(expStatement, channelExpression);
            }
            else {
                expressionStatement = new JaninoExpStatement(expStatement, channelExpression);
            }

            // Save off the result VAR name
            String subExpVar = expressionStatement.getResultVarName();
            // A statement without an = sign has no result VAR name, build() reports it
            if(subExpVar != null) {
                subExpVars.add(subExpVar);
            }

            // EVAL EX used
            if(expEvaluatorType == ExpEvaluatorType.EVAL_EX) {
                // Top level expression has all the required ch variables
                if(i != (numberTokens-1)) {
                    // Earlier result names are added as 0.0 placeholders so this statement's
                    // evaluator accepts them. The final EvalEx statement gets none.
                    Map<String, Object> expVars = expressionStatement.getChVarValues();
                    for (String subVar : subExpVars) {
                        // exp names the final result and is never added as a variable.
                        if (subVar.equals("exp")) {
                            continue;
                        }
                        if(!expVars.containsKey(subVar)) {
                            expVars.put(subVar, 0.0);
                        }
                    }
                }
            }
            else {
                // Janino statements, including the final one, receive earlier result names,
                // because build() turns every chVarValues key except the result name into a
                // parameter.
                Map<String, Object> expVars = expressionStatement.getChVarValues();
                for (String subVar : subExpVars) {
                    if (subVar.equals("exp")) {
                        continue;
                    }
                    if(!expVars.containsKey(subVar)) {
                        expVars.put(subVar, 0.0);
                    }
                }
            }

            // Build the sub expression
            boolean buildOK = expressionStatement.build();
            if(!buildOK) {
                errorMsg = expressionStatement.getErrorMsg();
                return false;
            }

            // Save off the expressions
            if(i == numberTokens - 1) {
                // The last expression
                synChExpression = expressionStatement;
            }
            else {
                // Not the last expression
                subExpressions.add(expressionStatement);
                subExpressionsLookUp.put(expressionStatement.getResultVarName(), expressionStatement);
            }
        }

        // The final sub expression LHS var name must be exp
        String lhsVarName = synChExpression.getResultVarName();
        // The final name is matched ignoring case, so EXP= is also accepted.
        if(!lhsVarName.equalsIgnoreCase("exp")) {
            errorMsg = "The final expression does not contain exp=";
            return false;
        }

        // Check for duplicate variable names
        Set<String> subExpVarNames = new HashSet<>();
        for(ExpStatement subExpStatement : subExpressions) {
            String resultVarName = subExpStatement.getResultVarName();
            if(resultVarName.equalsIgnoreCase("exp")) {
                errorMsg = "A sub-expression left hand side variable name also uses exp=";
                return false;
            }
            subExpVarNames.add(resultVarName);
        }
        // Fewer distinct names than statements means a repeat, ex. "a = ch0; a = ch1; exp = a".
        // The comparison is case-sensitive.
        if(!(subExpVarNames.size() == subExpressions.size())) {
            errorMsg = "A sub-expression left hand side variable name is duplicated";
            return false;
        }
        return true;
    }

    private boolean parseExpression_no_sub_expressions() {
        hasSubExpressions = false;
        subExpressions = new ArrayList<>();
        subExpressionsLookUp = new HashMap<>();

        // EVAL EX used
        if(expEvaluatorType == ExpEvaluatorType.EVAL_EX) {
            this.synChExpression = new EvalExpStatement(originalExpression, channelExpression);
        }
        else {
            this.synChExpression = new JaninoExpStatement(originalExpression, channelExpression);
        }

        boolean buildOK = synChExpression.build();

        if(!buildOK) {
            errorMsg = synChExpression.getErrorMsg();
            return false;
        }
        return true;
    }

    /**
     * Evaluates the syn-ch expression using the current values of the dependent channels.
     * @see #evaluate(Map, Map) evaluate - with parameters
     * @return The calculated float/double value for the syn ch.
     */
    public double evaluate() {
        double result;
        if(hasSubExpressions) {
            result = evaluate_sub_expressions();
        }
        else {
            result = evaluate_no_sub_expressions();
        }
        return result;
    }

    /**
     * chVarValues is shared across statements. Each result is stored under its name so later
     * statements, and the final one, can see it.
     */
    private double evaluate_sub_expressions() {
        // Clear the map with values
        chVarValues.clear();

        // Evaluate the sub expressions first
        for(ExpStatement subExpStatement : subExpressions) {
            subExpStatement.populate_chVarValues();
            Map<String, Object> subExpChVarValues = subExpStatement.getChVarValues();
            for(String chVarKey : subExpChVarValues.keySet()) {
                // Copies the live ch values and the statement's own 0.0 placeholder. Placeholders
                // for earlier results are skipped, so results already in the shared map are not
                // overwritten.
                if (chVarKey.startsWith("ch") || chVarKey.equals(subExpStatement.getResultVarName())) {
                    double result = (double) subExpChVarValues.get(chVarKey);
                    chVarValues.put(chVarKey, result);
                }
            }
            String varName = subExpStatement.getResultVarName();
            double result = subExpStatement.evaluate(chVarValues);
            // Populate the container with the result of the sub expression evaluation
            chVarValues.put(varName, result);
        }

        // now for the final expression
        synChExpression.populate_chVarValues();
        Map<String, Object> mainExpChVarValues = synChExpression.getChVarValues();
        for(String chVarKey : mainExpChVarValues.keySet()) {
            // Only ch values are copied. Sub-expression results computed above stay in the shared
            // map.
            if (chVarKey.startsWith("ch")) {
                double result = (double) mainExpChVarValues.get(chVarKey);
                chVarValues.put(chVarKey, result);
            }
        }

        double result = synChExpression.evaluate(chVarValues);
        return result;
    }

    private double evaluate_no_sub_expressions() {
        double result = synChExpression.evaluate();
        return result;
    }

    /**
     * Stops at the first invalid sub-expression and leaves its message in errorMsg.
     */
    public boolean validate() {
        boolean isValid = true;

        if(hasSubExpressions) {
            for(ExpStatement subExpStatement : subExpressions) {
                isValid = subExpStatement.validate();
                if(!isValid) {
                    errorMsg = subExpStatement.getErrorMsg();
                    return isValid;
                }
            }
        }
        // The final (or only) expression
        isValid = synChExpression.validate();
        if(!isValid) {
            errorMsg = synChExpression.getErrorMsg();
        }
        return isValid;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * Evaluates the syn-ch expression using the supplied values of the physical channels this syn-ch depends on.
     *
     * @param chVarValues This map contains the ch0..n keys for the physical channel dependency, with double values.
     * @param dependentChannelMagnitudes This map also contains ch0..n with the corresponding physical channel magnitude values.
     * @return The calculated float/double value for the syn ch.
     */
    public double evaluate(Map<String, Object> chVarValues, Map<String, Magnitude> dependentChannelMagnitudes) {
        // Works on a scaled copy, so sub-expression results are never written into the caller's
        // map.
        Map<String, Object> adjustedChVarValues = adjustedChVarValues(chVarValues, dependentChannelMagnitudes);
        double result;
        if(hasSubExpressions) {
            result = evaluate_sub_expressions(adjustedChVarValues);
        }
        else {
            result = evaluate_no_sub_expressions(adjustedChVarValues);
        }
        return result;
    }

    /**
     * Changes the given map: each sub-expression result is stored under its name for the
     * statements after it.
     */
    private double evaluate_sub_expressions(Map<String, Object> chVarValues) {
        // Evaluate the sub expressions first
        for(ExpStatement subExpStatement : subExpressions) {
            String varName = subExpStatement.getResultVarName();
            double result = subExpStatement.evaluate(chVarValues);
            // Populate the container with the result of the sub expression evaluation
            chVarValues.put(varName, result);
        }

        // Now for the last expression
        double result = synChExpression.evaluate(chVarValues);
        return result;
    }

    private double evaluate_no_sub_expressions(Map<String, Object> chVarValues) {
        double result = synChExpression.evaluate(chVarValues);
        return result;
    }

    /**
     * This method is used to adjust the chVarValues map values based on the magnitude associated with the physical channel.
     * @param chVarValues The original set of key/value pairs of dependency values, the keys for the physical channel dependency are in the format ch0..chn
     * @param dependentChannelMagnitudes As above, but contains the physical channel magnitude for the key
     * @return The new set of map key/value pairs with magnitudes applied.
     */
    private Map<String, Object> adjustedChVarValues(Map<String, Object> chVarValues, Map<String, Magnitude> dependentChannelMagnitudes) {
        // Keys without a magnitude are left out of the result. Example: ch0 = 2.5 with power 3
        // gives 2500.0, and power -3 gives 0.0025.
        Map<String, Object> chVarValues_adjusted = new HashMap<>();
        for(String expVar : chVarValues.keySet()) {
            Object expVarValue = chVarValues.get(expVar);
            Magnitude magnitude = dependentChannelMagnitudes.get(expVar);
            if(magnitude != null) {
                int power = magnitude.getPower();
                double multiplier = Math.pow(10, power);
                // Values must be Double; any other type fails this cast.
                double doubleValue = ((Double) expVarValue).doubleValue();
                double adjustedValue = doubleValue * multiplier;
                chVarValues_adjusted.put(expVar, adjustedValue);
            }
        }
        return chVarValues_adjusted;
    }
}
