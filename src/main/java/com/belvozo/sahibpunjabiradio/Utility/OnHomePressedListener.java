/*
 * Callback contract with separate methods for short and long home presses.
 */
package com.belvozo.sahibpunjabiradio.Utility;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
