package com.belvozo.sahibpunjabiradio.Wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel data source. Views passed as convertView may be reused to avoid creating new
 * ones.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets a view for an item in specified index.
     * @param index the wheel item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent ViewGroup
     * @return the item view
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets an empty item view.
     * @param convertView the old view to reuse if possible
     * @param parent the parent ViewGroup
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Registers an observer that is called when changes happen to the data used
     * by this adapter.
     * @param observer the observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregisters an observer that is called when changes happen to the data
     * used by this adapter.
     * @param observer the observer to unregister
     */
	void unregisterDataSetObserver(DataSetObserver observer);

}
