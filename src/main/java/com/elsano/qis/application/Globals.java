/*
 * A single application-wide icon set, held in a mutable public static field.
 */
package com.elsano.qis.application;

import com.elsano.qis.appbase.IconsSwing;

public class Globals {
    public static IconsSwing applicationIcons;
}
