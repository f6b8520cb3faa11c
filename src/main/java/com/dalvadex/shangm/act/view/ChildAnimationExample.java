package com.dalvadex.shangm.act.view;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;

/**
 * Slider page animation: the description bar of a slide is hidden while pages change and slides
 * down into place once the next page is shown.
 */
public class ChildAnimationExample implements BaseAnimationInterface {

	@Override
	public void onPrepareCurrentItemLeaveScreen(View current) {
		hideDescription(current);
	}

	@Override
	public void onPrepareNextItemShowInScreen(View next) {
		hideDescription(next);
	}

	@Override
	public void onCurrentItemDisappear(View view) {
	}

	@Override
	public void onNextItemAppear(View view) {
		View description = view.findViewById(com.daimajia.slider.library.R.id.description_layout);
		if (description != null) {
			description.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(description, "translationY", -description.getHeight(), 0).setDuration(500).start();
		}
	}

	private void hideDescription(View page) {
		View description = page.findViewById(com.daimajia.slider.library.R.id.description_layout);
		if (description != null) {
			description.setVisibility(View.INVISIBLE);
		}
	}
}
