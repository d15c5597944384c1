/*
 * Checks that one statement, built on two channels with values 1.5 and 2.5, builds, validates,
 * evaluates and reports its result variable name.
 */
package com.elsano.qis.commsdeviceinterface.deviceChannels.evalex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExpressionStatementTest {

    @Test
    void evaluatesFromChannels() {
        ExpressionStatement statement = new ExpressionStatement("x = ch0 * 10 + ch1",
                SynChExpressionTest.channelExpression("x = ch0 * 10 + ch1"));
        assertTrue(statement.build());
        assertTrue(statement.validate());
        // ch0 is 1.5 and ch1 is 2.5, so 1.5 * 10 + 2.5 = 17.5.
        assertEquals(17.5, statement.evaluate());
        assertEquals("x", statement.getResultVarName());
    }
}
