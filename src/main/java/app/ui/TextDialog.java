/*
 * Shows a message in a read-only text area inside a dialog, and lets the user copy a word found by
 * a regular expression by clicking it. The constructor first rejects null arguments, using
 * messages from the decode helpers. It then records, for every character offset, the match that
 * covers it, and passes that offset table to both the text area and a WordClickListener. Finally
 * it lays out and shows the window. The pattern, the layout constraint and the three null messages
 * each come from a static helper that fills an array of longs, unpacks it with unpackBytes against
 * its own key and trims the bytes to a fixed length. With guard2 at 0, each helper returns its
 * string on the first pass.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import lombok.NonNull;

public final class TextDialog extends BaseDialog {

    /**
     * Compiled once during class initialization, so decodePattern runs before any dialog is built;
     * every dialog shares this Pattern and makes its own Matcher for each message.
     */
    private static final Pattern wordPattern = Pattern.compile(decodePattern());
    /**
     * Read by each decode helper and by unpackBytes; unpackBytes returns null when it is -1,
     * because guard2 + 1 is then 0.
     */
    public static int guard2;

    public TextDialog(@NonNull Window owner, @NonNull String title, @NonNull String msg) {
        // Java requires super(owner) to come first, so the superclass constructor receives owner
        // before the null check below runs.
        super(owner);
        if (owner == null) {
            throw new NullPointerException(decodeOwnerMessage());
        }
        if (title == null) {
            throw new NullPointerException(decodeStringMessage());
        }
        if (msg == null) {
            throw new NullPointerException(decodeTextMessage());
        }

        this.setTitle(title);

        // There is one slot per character offset of msg, and a slot stays null unless a match
        // covers it. Example: a match with start 3 and end 6 stores its text in slots 3, 4 and 5,
        // and all three refer to the same String.
        String[] words = new String[msg.length()];
        Matcher matcher = wordPattern.matcher(msg);

        int index;
        // find() moves through non-overlapping matches from left to right, so each slot is written
        // at most once; a zero-length match writes nothing, because start equals end.
        while (matcher.find()) {
            index = matcher.start();
            String word = matcher.group();
            for (int i = index; i < matcher.end(); i++) {
                words[i] = word;
            }
        }

        JTextArea area = new WordTextArea(this, msg, words);

        area.setForeground(Theme.textColor);
        area.setOpaque(false);
        // The words table was built from the offsets of msg, so the text must keep those offsets;
        // an edited text would map clicks to stale slots.
        area.setEditable(false);
        area.setText(msg);
        area.setFont(font.deriveFont(14F));
        area.setBorder(new EmptyBorder(16, 16, 16, 16));

        // A single listener instance handles both clicks and pointer motion, and reads the same
        // words array that was given to the area.
        final WordClickListener listener = new WordClickListener(this, area, words);
        area.addMouseListener(listener);
        area.addMouseMotionListener(listener);

        buildContent(parent -> {
            parent.setLayout(new BorderLayout());
            // decodeLabel supplies the BorderLayout constraint; BorderLayout throws
            // IllegalArgumentException for a string that is not one of its region names.
            parent.add(area, decodeLabel());
        });

        showWindow();
    }

    /**
     * Supplies the message for a null title: five longs give 40 bytes, trimmed to 36. With guard2
     * at 0, the first four loops each store their long and break on a later check, and the fifth
     * unpacks and returns.
     */
    private static String decodeStringMessage() {
        long[] longs = new long[5];

        while(true) {
            longs[0] = -4743754170267632038l;
            try {
                if((guard2 + 1) == (0)) {
                    break;
                }
                if(guard2 != 0) {
                    continue;
                }
                if((guard2 + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                // A VirtualMachineError inside any try block here is printed, and the helper then
                // returns null instead of a string.
                vme.printStackTrace();
                return null;
            }
        }
        
        while(true) {
            longs[1] = -1357965334203696626l;
            try {
                if((guard2 + 1) == (0)) {
                    break;
                }
                if(guard2 != 0) {
                    break;
                }
                if((guard2 + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        while(true) {
            longs[2] = -6832073075044812736l;
            try {
                if((guard2 + 1) != (0)) {
                    break;
                }
                if(guard2 != 0) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        while(true) {
            longs[3] = -1355436212681542386l;
            try {
                if((guard2 + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        while(true) {
            longs[4] = -3655818084944223680l;
            try {
                if((guard2 + 1) == (0)) {
                    break;
                }
                if(guard2 != 0) {
                    break;
                }
                if((guard2 + 1) == (0)) {
                    break;
                }
                if(guard2 != 0) {
                    break;
                }

                if (guard2 == 0) {
                    final byte[] bytes = unpackBytes(longs, -3655818084211550418l);
                    byte[] cut = Arrays.copyOf(bytes, 36);
                    // The bytes are decoded with the platform default charset.
                    return new String(cut, 0, cut.length);
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        return null;
    }
    


    /**
     * Twelve longs give 96 bytes, and all of them are kept without trimming before being decoded
     * with the platform default charset. The loop returns on its first pass when guard2 is 0, and
     * repeats for any other value.
     */
    private static String decodePattern() {
        long[] longs = new long[12];

        longs[0] = -4217297973805763275l;
        longs[1] = -4364754595015661198l;
        longs[2] = -4106613771533018526l;
        longs[3] = -4294709026495893241l;
        longs[4] = -2650289662205138430l;
        longs[5] = -5661791262989847695l;
        longs[6] = -4074842282994734020l;
        longs[7] = -2562781428688852636l;
        longs[8] = -4097651146368017120l;
        longs[9] = -4433169768273674201l;
        longs[10] = -7751484433519410828l;

        while(true) {
            longs[11] = -4365879645195239810l;
            try {
                if (guard2 == 0) {
                    byte[] bytes = unpackBytes(longs, -1566378948497948323l);
                    return new String(bytes);
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
    }


    /**
     * One long gives eight bytes, and the first six form the string. The unpackBytes call sits
     * outside the try block, so the VirtualMachineError handler covers only the guard check.
     */
    private static String decodeLabel() {
        long[] longs = new long[1];

        while(true) {
            longs[0] = -8394433052276512181l;

            try {
                if((guard2 + 1) == (0)) {
                    continue;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }

            byte[] bytes = unpackBytes(longs, -8394558006633902328l);
            // With guard2 at 0 the body runs once; repeating it would change nothing, because
            // copying to the same fixed length gives the same six bytes.
            do {
                bytes = Arrays.copyOf(bytes, 6);
            } while(guard2 != 0);

            return new String(bytes, 0, 6);
        }
    }

    /**
     * Supplies the message for a null msg: five longs give 40 bytes, trimmed to 38. The last loop
     * stores both remaining longs before its checks and, with guard2 at 0, returns on its first
     * pass.
     */
    private static String decodeTextMessage() {
        long[] longs = new long[5];

        while(true) {
            longs[0] = 2286800970781883101l;
            try {
                if((guard2 + 1) == (0)) {
                    break;
                }
                if(guard2 != 0) {
                    continue;
                }
                if((guard2 + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        while(true) {
            longs[1] = 6535369975629868249l;
            try {
                if((guard2 + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        while(true) {
            longs[2] = 5383793126536495060l;
            try {
                if((guard2 + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        while(true) {
            longs[3] = 6267122038120117212l;
            longs[4] = 4600799001802293187l;
            try {
                if((guard2 + 1) == (0)) {
                    break;
                }
                if(guard2 != 0) {
                    continue;
                }
                if((guard2 + 1) == (0)) {
                    break;
                }

                if (guard2 == 0) {
                    byte[] bytes = unpackBytes(longs, 4600776924372639664l);
                    byte[] cut = Arrays.copyOf(bytes, 38);
                    return new String(cut, 0, cut.length);
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        return null;
    }

    /**
     * Supplies the message for a null owner. Four longs are stored directly and the fifth inside
     * the loop, and the 40 unpacked bytes are trimmed to 37.
     */
    private static String decodeOwnerMessage() {
        long[] longs = new long[5];

        longs[0] = 3710962250366157694l;
        longs[1] = 4484146643925123709l;
        longs[2] = 3903185749459635246l;
        longs[3] = 2969746389109949026l;

        while(true) {
            longs[4] = 6512073683948964910l;
            try {
                if (guard2 == 0) {
                    byte[] bytes = unpackBytes(longs, 6512074147194462734l);
                    byte[] cut = Arrays.copyOf(bytes, 37);
                    return new String(cut, 0, cut.length);
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
    }

    // Each long yields eight little-endian bytes after being XORed with the key.
    private static byte[] unpackBytes(long[] longs, long key) {
        // The result holds eight bytes per long, so callers trim it afterwards. Example: i = 2 and
        // j = 3 write index 19 with bits 24 to 31 of longs[2] XOR key.
        byte[] bytes = new byte[longs.length * 8];
        for (int i = 0; i < longs.length; i++) {
            for (int j = 0; j < 8; j++) {
                bytes[i * 8 + j] = (byte) ((longs[i] ^ key) >> j * 8 & 0xFFL);
                if ((guard2 + 1) == 0) {
                    return null;
                }
            }
            if ((guard2 + 1) == 0) {
                return null;
            }
        }
        return bytes;
    }
}
