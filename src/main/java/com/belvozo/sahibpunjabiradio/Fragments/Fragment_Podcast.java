package com.belvozo.sahibpunjabiradio.Fragments;

import android.support.v4.app.Fragment;

/**
 * The Podcast tab: Fragment_Category's grid for the "podcast" categories. A tapped category opens
 * its episodes in Fragment_Poscast_Stations.
 */
public class Fragment_Podcast extends Fragment_Category {

  public Fragment_Podcast() {
    cat_type = "podcast";
  }

  @Override
  Fragment StationsFragment() {
    return new Fragment_Poscast_Stations();
  }
}
