package com.galravik.usascannerradio;

import java.util.List;

/**
 * Callback interface for receiving two lists at once.
 * 
 */
public interface ListsUpdateListener {
    
    /**
     * Called when the lists are ready.
     * 
     * @param validStations First list
     * @param invalidStations Second list
     */
    public void onListsReady(List validStations, List invalidStations);
    
}
