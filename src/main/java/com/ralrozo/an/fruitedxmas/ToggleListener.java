/*
 * Callback for a Button used as a toggle, given its new checked state.
 */
package com.ralrozo.an.fruitedxmas;

public interface ToggleListener {
	void onToggleChanged(Button toggle, boolean checked);
}
