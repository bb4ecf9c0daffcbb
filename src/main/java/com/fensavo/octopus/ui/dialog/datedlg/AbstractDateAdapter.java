/*
 * Base wheel adapter that keeps a lazily created list of data set observers and returns no view
 * for empty items; subclasses supply the remaining WheelAdapter methods.
 */
package com.fensavo.octopus.ui.dialog.datedlg;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractDateAdapter implements WheelAdapter {
	
	/**
	 * Observers
	 */
	private List<DataSetObserver> observers;
	
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on first registration, so unregistering before then does nothing;
		// registering the same observer twice stores it twice.
		if (observers == null) {
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}
	
}
