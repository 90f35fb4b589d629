package com.belvozo.sahibpunjabiradio.Wheel;

/**
 * Text-based wheel data source; each item is returned as a String.
 */
public interface WheelAdapter {

    /**
     * @return the items count
     */
    int getItemsCount();

    /**
     *
     * @return the maximum item length
     */
    int getMaximumLength();

     /**
     * Gets a specific item
     *
     * @param index the item index
     * @return the text of the item
     */
    String getItem(int index);
}
