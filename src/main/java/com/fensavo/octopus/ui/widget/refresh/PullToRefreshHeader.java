/*
 * Header view for the pull-to-refresh list that shows a label and an animated arrow for each stage
 * of a pull. The constructor inflates the layout into this frame and builds three rotations. The
 * caller then drives the display through pullToRefresh, releaseToRefresh, refreshing and reset as
 * the pull moves between stages. Labels given to the constructor or set later appear only when the
 * next stage method runs.
 */
package com.fensavo.octopus.ui.widget.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavo.octopus.R;

public class PullToRefreshHeader extends FrameLayout {

	/**
	 * Turns the arrow from 0 to -180 degrees about its centre in 150 ms; fill-after keeps it
	 * turned once the animation ends.
	 */
	private final Animation flipAnimation;
	/**
	 * Undoes flipAnimation, bringing the arrow back from -180 to 0 degrees over the same 150 ms.
	 */
	private final Animation reverseFlipAnimation;
	/**
	 * Makes two full turns every 1200 ms and restarts indefinitely until cleared.
	 */
	private final Animation spinAnimation;
	private final ImageView arrowImage;
	
	private final TextView textView;
	private final ProgressBar progressBar;


	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;

	public PullToRefreshHeader(Context context, int mode, String releaseLabel,
			String pullLabel, String refreshingLabel) {
		super(context);

		// Passing this frame as the root attaches the inflated views directly to the header, so
		// findViewById on the result can reach them.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.adapter_listview_header_refresh, this);
		textView = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

		final LinearInterpolator interpolator = new LinearInterpolator();
		flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(interpolator);
		flipAnimation.setDuration(150);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(interpolator);
		reverseFlipAnimation.setDuration(150);
		reverseFlipAnimation.setFillAfter(true);

		spinAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setDuration(1200);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setRepeatMode(Animation.RESTART);


		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;

		// every mode uses the same arrow image
		switch (mode) {
			case 2:
				arrowImage.setImageResource(R.drawable.default_ptr_rotate);
				break;
			default:
				arrowImage.setImageResource(R.drawable.default_ptr_rotate);
				break;
		}
	}

	/**
	 * Shown while pulling before the release point. It changes only the label and the arrow,
	 * leaving visibility as the last stage set it.
	 */
	public void pullToRefresh() {
		textView.setText(pullLabel);
		// Clearing first drops the angle held by a previous fill-after animation, so the new
		// rotation starts from its own start angle.
		arrowImage.clearAnimation();
		arrowImage.startAnimation(reverseFlipAnimation);
	}

	/**
	 * While refreshing, the arrow spins in place and the progress bar stays hidden but keeps its
	 * space in the layout.
	 */
	public void refreshing() {
		textView.setText(refreshingLabel);
		textView.setVisibility(View.VISIBLE);
 		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.VISIBLE);
		arrowImage.startAnimation(spinAnimation);
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void releaseToRefresh() {
		textView.setText(releaseLabel);
		textView.setVisibility(View.VISIBLE);
		arrowImage.clearAnimation();
		arrowImage.startAnimation(flipAnimation);
	}

	/**
	 * Returns to the idle look: the label text is reset, text and arrow are hidden, and the
	 * progress bar is removed from the layout.
	 */
	public void reset() {
		textView.setText(pullLabel);
		textView.setVisibility(View.INVISIBLE); 
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Setters only store the label; the shown text changes on the next stage call.
	 */
	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

}
