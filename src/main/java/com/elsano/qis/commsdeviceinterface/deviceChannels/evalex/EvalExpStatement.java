/*
 * Binds one "name = expression" statement to EvalExp. The base parse supplies the result name and
 * the chN variables, then build() creates and parses the EvalExp. evaluate and validate forward to
 * it and copy its error message after every call.
 */
package com.elsano.qis.commsdeviceinterface.deviceChannels.evalex;

import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qc.channelFunctions.evalex.EvalExp;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel_Expression;

import java.util.Map;

public class EvalExpStatement extends ExpStatement {

    private EvalExp expression;

    public EvalExpStatement(String expressionStatement, Channel_Expression channelExpression) {
        super(expressionStatement, channelExpression);
        super.expEvaluatorType = ExpEvaluatorType.EVAL_EX;

        // Runs only the base parse, so the result name and the chN variables are ready before
        // build() is called.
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

        // The whole statement goes to EvalExp, left side included, rather than expressionRhs.
        expression = new EvalExp(expressionStatement);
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
        boolean isValid = expression.validate();
        errorMsg = expression.getErrorMsg();
        return isValid;
    }
}
