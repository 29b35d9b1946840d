/*
 * Callback pair for stepping and resetting, each given a speed value.
 */
package app.ui;

public interface TickListener {

	public void onStep(long speed);
	public void onReset(long speed);

}
