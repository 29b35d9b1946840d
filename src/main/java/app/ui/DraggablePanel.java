/*
 * A Swing panel that paints a cached background image with a small text label near its bottom-left
 * corner and acts as the handle of its owning AppWindow. A press in the top strip followed by a
 * drag moves that window, and a click in a small top-right square calls its close method. The
 * label is built once, when the class loads, from BuildInfo values and short strings from the
 * decode helpers. Every decode helper passes packed long blocks and a key to unpackBytes and keeps
 * only a prefix of the resulting bytes.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JPanel;

import lombok.NonNull;

@SuppressWarnings("NotNullFieldNotInitialized")
public final class DraggablePanel extends JPanel {
    /**
     * Window that drags move and clicks close; the constructor's check guarantees it is non-null.
     */
    private final AppWindow parent;
    
    /**
     * Built once per class load and shared by every instance.
     */
    private static final String label;
    
    
    static {
        final BuildInfo buildInfo = BuildInfo.INSTANCE;
        
        // Parts in order: the revision text, two decoded characters, the build date as a LocalDate
        // string, then one decoded character.
        label =
                new StringBuilder()
                        .append(buildInfo.describeRevision())
                        .append(decodeTwo())
                        .append(buildInfo.getBuildTime().toLocalDate())
                        .append(decodeOne())
                        .toString();
    }
    
    
    @Override protected void paintComponent(final Graphics graphics) {
        
        final Graphics2D graphics2D = (Graphics2D) graphics;
        
        // The image is drawn at the origin at its own size, before the text, so the label paints
        // on top of it.
        graphics2D.drawImage(ImageCache.getImage(decodeName()), 0, 0, null);
        
        graphics2D.setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON
        );
        
        // A 10-point font is derived from the window's font on every paint.
        graphics2D.setFont(parent.getAppFont().deriveFont(10F));
        graphics2D.setColor(Theme.textColor);
        
        // Sets both the left inset and the baseline gap; with a height of 200 the baseline sits at
        // y 197, x 3.
        final int padding = 3;
        
        //noinspection SuspiciousNameCombination
        graphics2D.drawString(
                label,               //text
                padding,             //x
                getHeight() - padding   //y
        );
        
    }
    
    
    /**
     * Static accessor the anonymous listener uses to reach the window.
     */
    public static AppWindow parentOf(final DraggablePanel panel) { return panel.parent; }
    
    public DraggablePanel(@NonNull final AppWindow parent) {
        
        if (parent == null) {
            // Thrown before any field is set, with a decoded message.
            throw new NullPointerException(decodeMessage());
        }
        
        this.parent = parent;
        
        setPreferredSize(Theme.preferredSize);
        
        setLayout(new PanelLayout());
        
        // A single instance serves as both mouse and motion listener, so the press fields stay
        // shared between press and drag events.
        final MouseAdapter mouseListener = new MouseAdapter() {
            private int pressX;
            private int pressY;
            private boolean dragArmed;
            
            @Override
            public void mousePressed(final MouseEvent event) {
                // only presses in the top strip start a window drag
                dragArmed = event.getY() < 95;
                // Stored in panel coordinates and used as the grab offset during the drag.
                pressX = event.getX();
                pressY = event.getY();
            }
            
            @Override
            public void mouseDragged(final MouseEvent event) {
                if (dragArmed) {
                    // The offset is added to the window's current position; window at (100,50),
                    // press at (40,10), drag event at (55,12) gives (115,52), which keeps the grab
                    // point under the cursor.
                    final Point location = new Point(
                            parentOf(DraggablePanel.this).getX() + event.getX() - pressX,
                            parentOf(DraggablePanel.this).getY() + event.getY() - pressY
                    );
                    parentOf(DraggablePanel.this).setLocation(location);
                }
            }
            
            @Override
            public void mouseClicked(final MouseEvent event) {
                // With a width of 300, clicks with x from 280 to 299 and y from 0 to 19 qualify.
                final int exitSize = 20;
                
                final int clickX = event.getX();
                final int clickY = event.getY();
                
                if (clickY < 0) return;
                
                // clicks in the square at the top right corner
                if (!(clickX >= getWidth() - exitSize
                        && clickX < getWidth()
                        && clickY >= 0
                        && clickY < exitSize)) return;
                
                parentOf(DraggablePanel.this).close();
            }
        };
        
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);
    }
    
    
    /**
     * One block gives 8 bytes; only the first is kept and read with the default charset.
     */
    private static String decodeOne() {
        
        long n0 = -7422437318635504958L;
        
        long[] block = new long[1];
        
        block[0] = n0;
        
        byte[] bb = unpackBytes(block, -7422437318635504917L);
        
        bb = Arrays.copyOf(bb, 1);
        
        return new String(bb, 0, 1);
        
    }
    
    
    private static String decodeTwo() {
        
        long n0 = 5266551611567190944L;
        
        long[] block = new long[1];
        
        block[0] = n0;
        
        byte[] bb = unpackBytes(block, 5266551611567184768L);
        
        // Two of the eight bytes are kept.
        bb = Arrays.copyOf(bb, 2);
        
        return new String(bb, 0, 2);
        
    }
    
    
    private static String decodeMessage() {
        
        long n0 = 5438079874274104492L;
        long n1 = 5058368979573167535L;
        long n2 = 5630320415563979772L;
        long n3 = 5854297775908279728L;
        long n4 = 2474592580680555516L;
        
        long[] block = new long[5];
        
        block[0] = n0;
        block[1] = n1;
        block[2] = n2;
        block[3] = n3;
        block[4] = n4;
        
        byte[] bb = unpackBytes(block, 2474592459951011292L);
        
        // Five blocks give 40 bytes, and 37 are kept.
        bb = Arrays.copyOf(bb, 37);
        
        return new String(bb, 0, 37);
        
    }
    
    
    private static String decodeName() {
        
        long n0 = 3367278882474642490L;
        long n1 = 6617458305157450038L;
        
        long[] block = new long[2];
        
        block[0] = n0;
        block[1] = n1;
        
        byte[] bb = unpackBytes(block, 6617344945670860120L);
        
        // Two blocks give 16 bytes, and 14 are kept.
        bb = Arrays.copyOf(bb, 14);
        
        return new String(bb, 0, 14);
        
    }
    
    
    // XORs each block with the key and unpacks it into 8 bytes, lowest byte first
    private static byte[] unpackBytes(final long[] blocks, final long key) {
        
        // Eight bytes per block; an empty input gives an empty array.
        final byte[] bytes = new byte[blocks.length * 8];
        
        for (int i = 0; i < blocks.length; i++)
            for (int j = 0; j < 8; j++) {
                long v = blocks[i] ^ key;
                v >>= (j * 8);
                // The mask removes sign-extension bits from the arithmetic shift; j runs to 7, so
                // the shift reaches at most 56.
                bytes[i * 8 + j] = (byte) (v & 0xFF);
            }
        
        return bytes;
        
    }
}
