/*
 * Receives the push button that a touch down has just fired.
 */
package com.ralrozo.an.fruitedxmas;

public interface ButtonListener {
	void onButtonPressed(Button button);
}
