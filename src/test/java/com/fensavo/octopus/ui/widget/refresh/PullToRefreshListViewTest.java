/*
 * Checks that PullToRefreshListView allows a pull-up only when the last row of its list lies
 * wholly inside the list, by measuring and laying out one list at two heights without an activity.
 */
package com.fensavo.octopus.ui.widget.refresh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/** Three rows 100 px high: a 250 px list shows the last one cut off, a 400 px list shows it whole. */
	@Test
	public void pullUpOnlyOnceTheLastRowIsWhole() {
		PullToRefreshListView pull = new PullToRefreshListView(RuntimeEnvironment.getApplication());
		ListView list = pull.getRefreshableView();
		// getView ignores convertView and the layout id 0. Each row is a bare View with a fixed
		// height of 100 px.
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] {"a", "b", "c"}) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(getContext());
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
				return row;
			}
		});
		// Rows stack at 0, 100 and 200, so the last one ends at 300. That is past the 250 bottom,
		// so the answer is false.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 250);
		assertFalse(pull.isReadyForPullUp());
		// Measuring and laying out the same list at 400 brings the 300 bottom inside, with no new
		// adapter or scroll.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
		assertTrue(pull.isReadyForPullUp());
	}
}
