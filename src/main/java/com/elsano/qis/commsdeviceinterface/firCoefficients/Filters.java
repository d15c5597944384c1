/*
 * Declares a class with no members in the FIR coefficients package.
 */
package com.elsano.qis.commsdeviceinterface.firCoefficients;

public class Filters
{
}
