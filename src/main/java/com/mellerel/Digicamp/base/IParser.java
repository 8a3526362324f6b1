/*
 * Receives each record as it is found, and the list of all records.
 */
package com.mellerel.Digicamp.base;

import java.util.ArrayList;

public interface IParser<Item> {
	void onRecordFound(Item newRecord);
    void onComplete(ArrayList<Item> allRecords);
}
