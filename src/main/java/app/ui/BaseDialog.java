/*
 * Base for application dialogs. The constructor picks owner, modality and an 18-point font from
 * the parent window. Subclasses fill the window through buildContent, and showWindow then centres
 * and shows it. Call buildContent before showWindow so pack has components to size. Message and
 * icon strings are rebuilt at run time from masked longs by unmask.
 */
package app.ui;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JPanel;

import lombok.NonNull;

public abstract class BaseDialog extends JDialog {

    public static int guard;

    private final Window parent;

    protected final Font font;

    public BaseDialog(@NonNull Window parent) {
        // Only a Frame parent becomes the owner, and only then is the dialog modal; any other
        // Window gives an ownerless, modeless dialog.
        super((parent instanceof Frame) ? (Frame) parent : null, parent instanceof Frame);
        if (parent == null) {
            throw new NullPointerException(nullParentMessage());
        }
        this.parent = parent;
        // AppWindow parents supply their application font; otherwise the dialog's own font is
        // used, scaled to 18 points either way.
        this.font = (parent instanceof AppWindow) ?
            ((AppWindow) parent).getAppFont().deriveFont(18f) : getFont().deriveFont(18f);
    }

    public final void showWindow() {
        setLocationRelativeTo(null);
        // ThumbPainter receives the same icon image twice, before setVisible and again once the
        // dialog is showing.
        ThumbPainter.paint(this, ImageCache.getImage(iconPath()));
        setVisible(true);
        ThumbPainter.refresh(this, ImageCache.getImage(iconPath()));
    }

    private static String iconPath() {
        return new String(unmask(new long[] {
            (5238662386833508710L)
        }, (3448921140385688079L)));
    }

    /**
     * Each long is XORed with the key and its eight bytes are written low byte first, so 0x0102
     * with key 0 gives 02, 01 and six zero bytes.
     */
    private static byte[] unmask(long[] longs, long xor) {
        var bytes = new byte[8 * longs.length];
        for (int iLong = 0; iLong != longs.length; ++iLong) {
            for (int iByte = 0; iByte != 8; ++iByte) {
                bytes[8 * iLong + iByte] = (byte) (0xFF & ((longs[iLong] ^ xor) >> (8 * iByte)));
            }
        }
        return bytes;
    }

    protected final void buildContent(@NonNull Consumer<JPanel> builder) {
        if (builder == null) {
            throw new NullPointerException(nullConsumerMessage());
        }
        var panel = new JPanel();
        panel.setBackground(Colors.background);
        // The builder must add its components before pack, which sizes the dialog to them.
        builder.accept(panel);
        setContentPane(panel);
        pack();
    }

    private static String nullConsumerMessage() {
        // Arrays.copyOf keeps the first 42 of the 48 unmasked bytes, dropping the padding of the
        // last block.
        byte[] bytes = Arrays.copyOf(unmask(new long[] {
            -3526621383750645568L,
            -3800195270778289197L,
            -3959599188353936184L,
            -4304630301105566777L,
            -3239023183747738916L,
            -6457442921538516283L
        }, -6457442921538492759L), 42);
        return new String(bytes, 0, 42);
    }

    private static String nullParentMessage() {
        byte[] bytes = Arrays.copyOf(unmask(new long[] {
            7087103303876950180L,
            8007239591151696295L,
            7426269368050792436L,
            8652302181237881272L,
            826981066137024500L
        }, 826980669327890900L), 37);
        return new String(bytes, 0, 37);
    }

    public final void requestClose() {
        // Sending WINDOW_CLOSING runs the default close operation and any window listeners, as the
        // close button would.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
}
