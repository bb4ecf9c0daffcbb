/*
 * Splits a public empty-view setter from an internal one so wrappers avoid recursion.
 */
package com.fensavo.octopus.ui.widget.refresh;

import android.view.View;

public interface EmptyViewSupport {
	void setEmptyView(View emptyView);
	void setEmptyViewInternal(View emptyView);
}
