/*
 * Binds one "name = expression" statement to JaninoExp. The base parse fills in the result name
 * and the chN variables. build() then passes the whole statement, the list of parameter names and
 * the dependent channels to JaninoExp, and copies its error if parsing fails. evaluate and
 * validate forward to that object, and evaluate copies its error message after each call.
 */
package com.elsano.qis.commsdeviceinterface.deviceChannels.evalex;

import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qc.channelFunctions.janino.JaninoExp;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel_Expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JaninoExpStatement extends ExpStatement {

    private JaninoExp expression;

    public JaninoExpStatement(String expressionStatement, Channel_Expression channelExpression) {
        super(expressionStatement, channelExpression);
        super.expEvaluatorType = ExpEvaluatorType.JANINO;

        // Runs only the base parse, so the result name and the chN variables exist before build()
        // is called.
        boolean ok = super.build();
        // The base build has already set errorMsg; the expression is not created yet here
        if(!ok && expression != null) {
            errorMsg = expression.getErrorMsg();
        }
    }

    @Override
    public boolean build() {
        boolean ok = super.build();
        if(!ok) {
            return false;
        }

        List<String> parameters = new ArrayList<>();
        // Parameters are every key in chVarValues except the result name, including any names a
        // caller added before build(). For "b = a + ch0" with "a" added, they are ch0 and a, in
        // HashMap order.
        for (String chVar : chVarValues.keySet()) {
            if (chVar.equals(resultVarName)) {
                continue;
            }
            parameters.add(chVar);
        }

        expression = new JaninoExp(expressionStatement, parameters, dependentChannels);
        boolean parseOK = expression.parseExpression();
        if(!parseOK) {
            errorMsg = expression.getErrorMsg();
            return false;
        }
        return true;
    }

    @Override
    public double evaluate(Map<String, Object> chVarValues) {
        double result = expression.evaluate(chVarValues);
        errorMsg = expression.getErrorMsg();
        return result;
    }

    @Override
    public boolean validate() {
        if (expression == null) {
            errorMsg = "Expression not generated";
            return false;
        }

        boolean isValid = expression.validate();
        if(!isValid) {
            errorMsg = expression.getErrorMsg();
            return false;
        }
        return true;
    }
}
