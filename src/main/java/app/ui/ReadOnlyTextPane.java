/*
 * A text pane that can't be edited, draws no background and shows no selection highlight.
 */
package app.ui;

import javax.swing.JTextPane;

public final class ReadOnlyTextPane extends JTextPane
{
	public ReadOnlyTextPane() {
		this.setEditable(false);
		this.setOpaque(false);
		this.setHighlighter(null);
	}
}
