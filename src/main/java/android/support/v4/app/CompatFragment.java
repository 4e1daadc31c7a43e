/*
 * Fragment base placed in the support package so it can override the package-private state-save
 * hook, and so it can expose the child fragment manager to subclasses.
 */
package android.support.v4.app;

import android.animation.Animator;
import android.os.Bundle;

public class CompatFragment extends Fragment {
	/**
	 * 子类可通过此方法获取ChildFragmentManager
	 */
	public final FragmentManager getSupportChildFragmentManager() {
		return super.getChildFragmentManager();
	}

	@Override
	void performSaveInstanceState(Bundle outState) {
		onSaveInstanceState(outState);
	}

	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		return null;
	}
}
