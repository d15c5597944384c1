package com.elsano.qc.channelFunctions.evalex;

import com.ezylang.evalex.config.ExpressionConfiguration;

/**
 * The EvalEx configuration that synthetic channel expressions are built with
 */
public class QExpressionConfiguration {

    public ExpressionConfiguration getConfiguration() {
        // Each call returns EvalEx's stock configuration, with no added functions or operators.
        return ExpressionConfiguration.defaultConfiguration();
    }
}
