/*
 * Tests synthetic channel expressions once for each evaluator type, through shared helpers that
 * build two channels ch0 = 1.5 and ch1 = 2.5. One test checks single and multi-statement results,
 * also with values supplied per call and scaled by magnitude; the other checks the error message
 * for each kind of malformed expression and the failure marker for a missing magnitude.
 */
package com.elsano.qis.commsdeviceinterface.deviceChannels.evalex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qc.utils.Magnitude;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel_Expression;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class SynChExpressionTest {

    /**
     * Creates two channels, read as ch0 and ch1, each with no owner channel.
     */
    static Channel_Expression channelExpression(String expression) {
        DependentChannel[] dependentChannels = new DependentChannel[2];
        double[] values = {1.5, 2.5};
        for (int i = 0; i < values.length; i++) {
            Channel channel = new Channel();
            channel.setChannelValue(values[i]);
            dependentChannels[i] = new DependentChannel(channel, null);
        }
        return new Channel_Expression(expression, dependentChannels);
    }

    static SynChExpression built(String expression, ExpEvaluatorType type) {
        SynChExpression synChExpression = new SynChExpression(channelExpression(expression), type);
        // Passing the error message makes a failed build or validate report why.
        assertTrue(synChExpression.build(), synChExpression.getErrorMsg());
        assertTrue(synChExpression.validate(), synChExpression.getErrorMsg());
        return synChExpression;
    }

    @ParameterizedTest
    @EnumSource(ExpEvaluatorType.class)
    void evaluatesFromChannelsAndFromSuppliedValues(ExpEvaluatorType type) {
        assertEquals(3.75, built("exp = ch0 * ch1", type).evaluate());

        SynChExpression synChExpression = built("a = ch0 + ch1; b = a * 2; exp = b - ch0", type);
        // a = 1.5 + 2.5 = 4, b = 4 * 2 = 8, exp = 8 - 1.5 = 6.5.
        assertEquals(6.5, synChExpression.evaluate());
        Map<String, Object> values = new HashMap<>(Map.of("ch0", 1.5, "ch1", 2.5));
        Map<String, Magnitude> magnitudes = Map.of("ch0", Magnitude.MILLI, "ch1", Magnitude.MILLI);
        // With MILLI each value is scaled by 10^-3, giving 0.0015 and 0.0025, so the result is 6.5
        // * 10^-3 = 0.0065; the tolerance absorbs floating point rounding.
        assertEquals(0.0065, synChExpression.evaluate(values, magnitudes), 1e-15);
    }

    @ParameterizedTest
    @EnumSource(ExpEvaluatorType.class)
    void reportsErrors(ExpEvaluatorType type) {
        // Each malformed expression maps to the start of the message build must report; exp = ch2
        // fails because only ch0 and ch1 exist.
        Map<String, String> errors = Map.of(
                "exp ch0", "Missing = sign",
                "a ch0; exp = a", "Missing = sign",
                " = ch0", "No result variable specified left hand side of the = sign",
                "exp = ch2", "Requested a channel index greater than the number of dependent channels",
                "a = ch0; b = a", "The final expression does not contain exp=",
                "a = ch0; a = ch1; exp = a", "A sub-expression left hand side variable name is duplicated",
                "a = ch0; exp = a +", "Expression parsing exception");
        errors.forEach((expression, message) -> {
            SynChExpression synChExpression = new SynChExpression(channelExpression(expression), type);
            assertFalse(synChExpression.build(), expression);
            // Only the message prefix is compared, so details appended after it, such as a
            // parser's text, do not matter.
            assertTrue(synChExpression.getErrorMsg().startsWith(message), synChExpression.getErrorMsg());
        });

        // A channel without a magnitude has no value to evaluate with
        SynChExpression synChExpression = built("exp = ch0 * ch1", type);
        Map<String, Object> values = new HashMap<>(Map.of("ch0", 1.5, "ch1", 2.5));
        // Only ch0 is given a magnitude, so the call returns the Integer.MIN_VALUE failure marker.
        assertEquals(Integer.MIN_VALUE, synChExpression.evaluate(values, Map.of("ch0", Magnitude.UNIT)));
    }
}
