package com.elsano.qc.utils;

/**
 * The SI magnitude of a physical channel's values
 */
public enum Magnitude {
    NANO(-9),
    MICRO(-6),
    MILLI(-3),
    UNIT(0),
    KILO(3),
    MEGA(6);

    private final int power;

    Magnitude(int power) {
        this.power = power;
    }

    /**
     * @return The power of ten of this magnitude
     */
    public int getPower() {
        // MILLI gives -3, so 6.5 at MILLI is 0.0065.
        return power;
    }
}
