/*
 * Builds an immutable group of names and items from configuration data and validates its items.
 * wrapAll walks a config node and turns each String entry into a group with one name and no items,
 * and each NestedMap entry into a group read from that map. All fixed text, including messages,
 * map keys and toString pieces, is rebuilt on each call by the helpers at the bottom through
 * decode.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.Value;

@Value
public class NameGroup {
    /**
     * Has one element when built from a string, or from a map whose names key holds a single
     * string; otherwise it is the list lists() returns for that key.
     */
    List<String> names;
    List<Item> items;


    public NameGroup(@NonNull String name) {
        if (name == null) {
            throw new NullPointerException(nullNameMessage());
        }
        this.names = Collections.singletonList(name);
        this.items = Collections.emptyList();
    }
    public NameGroup(@NonNull NestedMap data) {
        if (data == null) {
            throw new NullPointerException(nullDataMessage());
        }
        // A single string under the names key is checked first and wrapped in a one-element list;
        // only when it is absent is the key read as a list.
        if (data.strings().contains(namesKey())) {
            this.names = Collections.singletonList(data.strings().get(namesKey()));
        } else {
            this.names = data.lists().get(namesKey());
        }

        // Each nested map in the items list becomes one Item, keeping its order.
        this.items = data.listsOf(NestedMap.class).get(itemsKey())
                .stream().map(Item::new).collect(Collectors.toList());

    }


    public static List<NameGroup> wrapAll(@NonNull Node config) {
        if (config == null) {
            throw new NullPointerException(nullConfigMessage());
        }

        List<NameGroup> ret = new ArrayList<>();

        // Entries are handled in iteration order, so the result lines up with the config one to
        // one.
        for (Object entry: config) {

            if (entry instanceof NestedMap) {
                ret.add(new NameGroup((NestedMap)entry));
            } else if (entry instanceof String) {
                ret.add(new NameGroup((String)entry));
            } else {
                // Any other entry type ends the whole call, and groups built so far are discarded.
                throw new IllegalArgumentException(unsupportedEntryMessage() + entry);
            }
        }

        return ret;
    }


    /**
     * Only the items are checked; names play no part. Groups built from a plain string pass an
     * empty list.
     */
    public boolean check() {
        return Item.checkAll(this.items);
    }


    @Override
    public String toString() {
        return toStringStart() + this.getNames() +
                toStringMiddle() + this.getItems() +
                toStringEnd();
    }

    private static String unsupportedEntryMessage() {
        long[] data = {-4051302378223626066L, -2391160774735424866L, -4122511139217598306L, -5501845667893717346L};
        // decode yields 32 bytes for four longs; copyOf keeps the first 26, which become text in
        // the platform default charset.
        return new String(Arrays.copyOf(decode(data, -5501845667893709061L), 26), 0, 26);
    }

    private static String nullNameMessage() {
        long[] data = {160790305711069045L, 5851997670762158883L, 2107237008534280557L, 5846082070671332387L, 8165621558392128365L};
        return new String(Arrays.copyOf(decode(data, 8165621557923706371L), 36), 0, 36);
    }

    private static String nullConfigMessage() {
        long[] data = {-3916051497268695228L, -8650167297913608379L, -3911263317297485753L, -8650155255714106550L, -1597640108411540899L};
        return new String(Arrays.copyOf(decode(data, -1597640108409174488L), 35), 0, 35);
    }

    private static String nullDataMessage() {
        long[] data = {854704722539359302L, 5012374648614272577L, 847662165875536195L, 5012399886731422286L, 3147994470361707353L};
        return new String(Arrays.copyOf(decode(data, 3147994470358834988L), 35), 0, 35);
    }

    private static String toStringStart() {
        long[] data = {-844147403563572113L, -9215494651673288698L};
        return new String(Arrays.copyOf(decode(data, -9212507737666021842L), 15), 0, 15);
    }

    private static String toStringMiddle() {
        long[] data = {3075372938320990669L};
        // Unlike the other helpers, this one keeps all eight decoded bytes untrimmed.
        return new String(decode(data, 1719968275951710689L));
    }

    private static String toStringEnd() {
        long[] data = {-5117975350079411370L};
        return new String(Arrays.copyOf(decode(data, -5117975350079411329L), 1), 0, 1);
    }

    private static String namesKey() {
        long[] data = {-1305493029371608087L};
        return new String(Arrays.copyOf(decode(data, -1305492603442896225L), 5), 0, 5);
    }

    private static String itemsKey() {
        long[] data = {8566885325867304672L};
        return new String(Arrays.copyOf(decode(data, 8566885134119187346L), 5), 0, 5);
    }

    // XORs each long with the key and unpacks it into eight little-endian bytes.
    private static byte[] decode(long[] data, long key) {
        byte[] bytes = new byte[data.length * 8];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < 8; j++) {
                // Byte i*8+j is bits j*8 to j*8+7 of data[i]^key, so i=1, j=2 fills index 10 from
                // bits 16-23; the arithmetic shift brings in sign bits, but the 0xff mask drops
                // them.
                bytes[i * 8 + j] = (byte) (int) ((data[i] ^ key) >> j * 8 & 0xffL);
            }
        }
        return bytes;
    }
}
