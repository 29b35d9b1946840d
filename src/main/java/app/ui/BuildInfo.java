/*
 * Loads build metadata from a properties resource on the classpath when the class is first
 * initialized and keeps it in the shared INSTANCE. The static block opens the resource, and the
 * constructor parses a revision number and a build timestamp from it. Every fixed string,
 * including the resource path, the property keys, the messages and the separators, comes from a
 * helper that passes packed longs through xorDecode.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Arrays;
import java.util.Properties;

import lombok.Getter;
import lombok.NonNull;

@Getter
public final class BuildInfo {
    // Declared before INSTANCE so it is ready when the static block builds the instance.
    private static final DateTimeFormatter timestampFormatter = new DateTimeFormatterBuilder()
        .parseCaseInsensitive()
        .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        .appendOffset(decodeOffsetFormat(), decodeOffsetPattern())
        .toFormatter();

    /**
     * Assigned only in the static block, so a missing or unreadable resource makes class
     * initialization itself fail instead of leaving this null.
     */
    public static final BuildInfo INSTANCE;

    static {
        // getResourceAsStream returns null when the resource is absent, hence the null branch;
        // try-with-resources closes the stream once the constructor has read it.
        try (var stream = BuildInfo.class.getResourceAsStream(decodeResourcePath())) {
            if (stream != null) {
                INSTANCE = new BuildInfo(stream);
            } else {
                throw new RuntimeException(decodeErrorMessage());
            }
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    private final int baseline = 0;
    private final int tier = 1;
    private final int revision;
    private final OffsetDateTime buildTime;

    public BuildInfo(@NonNull InputStream stream) throws IOException {
        if (stream == null) {
            throw new NullPointerException(decodeNullMessage());
        }
        Properties properties = new Properties();
        properties.load(stream);

        // If the property is missing or not numeric, parseInt throws NumberFormatException, and
        // the exception leaves the constructor.
        revision = Integer.parseInt(properties.getProperty(decodeRevisionKey()));
        // Parsing fails if the property is missing or doesn't fit timestampFormatter, which
        // expects an ISO local date-time followed by an offset.
        buildTime = OffsetDateTime.parse(properties.getProperty(decodeBuildTimeKey()), timestampFormatter);
    }

    public String describeRevision() {
        // Joins tier, baseline and revision with the same separator; with revision 42 that gives
        // 1, separator, 0, separator, 42.
        return tier + decodeSeparatorTwo() + baseline + decodeSeparatorTwo() + revision;
    }

    @Override
    public String toString() {
        // buildTime is printed with OffsetDateTime's own ISO form, not with timestampFormatter.
        return describeRevision() + decodeTwoCharsE() + buildTime + decodeSeparatorOne();
    }

    /**
     * Each decode helper trims xorDecode's 8-byte blocks to the string's length and builds the
     * String with the platform default charset.
     */
    private static String decodeOffsetPattern() {
        return new String(Arrays.copyOf(xorDecode(new long[] { -7205716370380887729L }, -7205716370380887787L), 1), 0, 1);
    }

    private static String decodeSeparatorTwo() {
        return new String(Arrays.copyOf(xorDecode(new long[] { 5735632667805237030L }, 5735632667805237000L), 1), 0, 1);
    }

    private static String decodeSeparatorOne() {
        return new String(Arrays.copyOf(xorDecode(new long[] { 3106786439990795952L }, 3106786439990795929L), 1), 0, 1);
    }

    private static String decodeNullMessage() {
        return new String(Arrays.copyOf(xorDecode(new long[] { 783731401271877179L, 423920958250949408L, 2229105419521105535L, 574228595630166054L, 7749991262488457278L }, 7749991262488457298L), 33), 0, 33);
    }

    private static String decodeOffsetFormat() {
        return new String(Arrays.copyOf(xorDecode(new long[] { -8926262413179000467L }, -8926262221562764986L), 5), 0, 5);
    }

    private static String decodeBuildTimeKey() {
        return new String(Arrays.copyOf(xorDecode(new long[] { 870127905428012509L }, 870127904976313529L), 4), 0, 4);
    }

    private static String decodeTwoCharsE() {
        return new String(Arrays.copyOf(xorDecode(new long[] { 9022551693680538447L }, 9022551693680532335L), 2), 0, 2);
    }

    private static String decodeErrorMessage() {
        return new String(Arrays.copyOf(xorDecode(new long[] { 1714708939772919731L, 6834153856538640018L, 1211904476106784667L, 9131238283982461661L }, 9131238285362434301L), 28), 0, 28);
    }

    private static String decodeRevisionKey() {
        return new String(Arrays.copyOf(xorDecode(new long[] { 8816018770742594712L }, 8816018615517100538L), 5), 0, 5);
    }

    private static String decodeResourcePath() {
        return new String(Arrays.copyOf(xorDecode(new long[] { -6410863698990841346L, -1440018930290196317L, -6119239169148821599L, -4440432680540741964L }, -4440432680540754479L), 26), 0, 26);
    }

    // XORs each long with the key and unpacks it into 8 little-endian bytes.
    private static byte[] xorDecode(long[] data, long key) {
        // The output holds eight bytes per long, so callers must trim the trailing bytes
        // themselves.
        byte[] output = new byte[data.length * 8];
        for (int index = 0; index < data.length; index++) {
            for (int byteIndex = 0; byteIndex < 8; byteIndex++) {
                // The shift runs from 0 to 56 bits, and the mask keeps a single byte, so
                // output[index * 8] is the lowest byte of data[index] ^ key.
                output[index * 8 + byteIndex] = (byte)((data[index] ^ key) >> (byteIndex * 8) & 0xFF);
            }
        }
        return output;
    }
}
