/*
 * Empty fragment with no views or behaviour of its own.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.support.v4.app.Fragment;

public class Fragment_Player extends Fragment {
}
