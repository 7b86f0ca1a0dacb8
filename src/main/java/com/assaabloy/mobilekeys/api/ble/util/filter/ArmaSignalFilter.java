package com.assaabloy.mobilekeys.api.ble.util.filter;

/**
 * SignalFilter using Autoregressive Moving average (ARMA):
 * <code>
 * AK_current = AK_prev - a * (AK_prev - AK_in)
 * </code>
 * Where:
 * <code>
 * AK_cur - filter result;
 * AK_prev - previous result;
 * AK_in - input value;
 * a - coefficient in the interval [0:1].
 * When coefficient is lower value is more stable.
 * </code>
 *
 */
public class ArmaSignalFilter implements SignalFilter {
    /**
     * Used when no speed is given: each step moves a quarter of the way toward the input.
     */
    private static double DEFAULT_ARMA_SPEED = 0.25;

    private double armaMeasurement;
    private double armaSpeed;
    private boolean isInitialized = false;

    public ArmaSignalFilter(){
        this(DEFAULT_ARMA_SPEED);
    }

    public ArmaSignalFilter(double armaSpeed) {
        // Out-of-range speeds are clamped into [0, 1], so -2 becomes 0 (output frozen) and 5
        // becomes 1 (output follows the input).
        armaSpeed = Math.max(armaSpeed, 0);
        armaSpeed = Math.min(armaSpeed, 1);
        this.armaSpeed = armaSpeed;
    }

    @Override
    public double filter(double measurement) {
        double ret;
        if (!isInitialized) {
            // The first sample seeds the state, so the first output equals that input.
            armaMeasurement = measurement;
            isInitialized = true;
        }

        ret = armaMeasurement - (armaSpeed * (armaMeasurement - measurement));
        // The stored state keeps full precision.
        armaMeasurement = ret;
        return armaMeasurement;
    }
}
