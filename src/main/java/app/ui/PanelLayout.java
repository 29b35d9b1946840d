package app.ui;

import java.awt.FlowLayout;

/**
 * DraggablePanel's layout: children in a row at their preferred sizes.
 */
public final class PanelLayout extends FlowLayout {
}
