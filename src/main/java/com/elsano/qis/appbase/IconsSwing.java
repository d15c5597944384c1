/*
 * Declares a class with no members in the application base package.
 */
package com.elsano.qis.appbase;

public class IconsSwing {
}
