package com.elsano.qc.channelFunctions;

/**
 * The library a synthetic channel's expression is evaluated with
 */
public enum ExpEvaluatorType {
    /**
     * valueOf matches these names exactly, including case.
     */
    EVAL_EX,
    JANINO
}
