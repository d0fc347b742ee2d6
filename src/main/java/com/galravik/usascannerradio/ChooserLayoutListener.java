/*
 * On each global layout pass, shows or dismisses the object returned by f(), depending on whether
 * the chooser view is visible.
 */
package com.galravik.usascannerradio;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final ActivityChooserView chooserView;
	
	ChooserLayoutListener(ActivityChooserView chooser) {
		chooserView = chooser;
	}

	@Override
	public void onGlobalLayout() {
		// Does nothing while c() is false; the listener a is told only when shown, and is skipped
		// if null.
		if (chooserView.c()) {
			if (!chooserView.isShown()) {
				chooserView.f().dismiss();
			} else {
				chooserView.f().show();
				if (chooserView.a != null) {
					chooserView.a.subUiVisibilityChanged(true);
				}
			}
		}
	}
	
}
