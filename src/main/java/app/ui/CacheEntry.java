/*
 * Holds a name, key, value and creation time that never change after construction. An entry is
 * built either from a NestedMap or from the four values directly, can be written back to a
 * NestedMap, and can be checked against a fixed 24-hour age limit. The map keys, the toString
 * pieces and the null-source message are rebuilt on every call by private helpers. Each helper
 * passes constant longs to unpackBytes and trims the bytes to a fixed length. The constructor and
 * toDataMap call the same key helpers, so reading and writing use one set of keys.
 */
package app.ui;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * Entry holding a name, a key, a value and its creation time
 */
public final class CacheEntry {

    /**
     * guard
     */
    public static int guard = 0;

    /**
     * name
     */
    private final String name;

    /**
     * key
     */
    private final String key;

    /**
     * value
     */
    private final String value;

    /**
     * created at
     */
    private final long createdAt;

    /**
     * Reads the entry from the given data.
     *
     * @param source data to read from
     */
    public CacheEntry(@NonNull NestedMap source) {

        // The explicit check throws before any field is read, so no field is left unassigned when
        // the source is missing.
        if (source == null) {
            throw new NullPointerException(
                nullSourceMessage()
            );
        }
        // Each field is read under the key from its matching helper, and toDataMap writes under
        // those same keys.
        this.name = source.getString(
            nameKey()
        );
        this.key = source.getString(
            keyKey()
        );
        this.value = source.getString(
            valueKey()
        );
        this.createdAt = source.getLong(
            createdAtKey()
        );

    }

    /**
     * Stores the values as given; null strings are allowed, and equals, hashCode and toString each
     * handle them.
     */
    public CacheEntry(
        String name,
        String key,
        String value,
        long createdAt
    ) {

        this.name = name;
        this.key = key;
        this.value = value;
        this.createdAt = createdAt;

    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * is expired
     *
     * @return the true, if entry expired
     */
    public boolean isExpired() {

        // Expiry is strict: 24 hours is 86,400,000 ms. With createdAt 1,000 and a current time of
        // 86,401,000, the difference is exactly the limit and the entry is not expired; one
        // millisecond later it is. A createdAt in the future gives a negative difference, so that
        // entry is never expired.
        return (
            System.currentTimeMillis() - createdAt
        ) > TimeUnit.HOURS.toMillis(
            24
        );

    }

    /**
     * Writes the entry into a new data map.
     *
     * @return the data map holding all fields
     */
    public NestedMap toDataMap() {

        // The eight slots alternate key and value for the four fields, and createdAt is autoboxed
        // to a Long.
        Object[] entries = new Object[8];
        entries[0] = nameKey();
        entries[1] = this.name;
        entries[2] = keyKey();
        entries[3] = this.key;
        entries[4] = valueKey();
        entries[5] = this.value;
        entries[6] = createdAtKey();
        entries[7] = this.createdAt;
        return NestedMap.of(
            entries
        );

    }

    @Override
    public String toString() {

        // Pieces are appended in a fixed order of start text, name, key, value and creation time,
        // with separators between them. A null field appears as the text null, because
        // StringBuilder.append does that for a null String.
        return new StringBuilder()
            .append(toStringStart())
            .append(getName())
            .append(toStringAfterName())
            .append(getKey())
            .append(toStringAfterKey())
            .append(getValue())
            .append(toStringAfterValue())
            .append(getCreatedAt())
            .append(toStringEnd())
            .toString();

    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof CacheEntry)) {
            return false;
        }
        CacheEntry other = (CacheEntry) o;
        // The primitive creation time is compared first; the string comparisons run only when it
        // matches.
        if (getCreatedAt() != other.getCreatedAt()) {
            return false;
        }
        String thisName = getName();
        String otherName = other.getName();
        // This null-aware test treats two nulls as equal and a null and a non-null as different;
        // the same pattern is repeated for key and value.
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        String thisKey = getKey();
        String otherKey = other.getKey();
        if (thisKey == null ? otherKey != null : !thisKey.equals(otherKey)) {
            return false;
        }
        String thisValue = getValue();
        String otherValue = other.getValue();
        if (thisValue == null ? otherValue != null : !thisValue.equals(otherValue)) {
            return false;
        }
        return true;

    }

    @Override
    public int hashCode() {

        int result = 1;
        long created = getCreatedAt();
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves. For created =
        // 0x1_00000002, the high half is 1 and the low half is 2, giving 3, so result becomes 1 *
        // 59 + 3 = 62.
        result = result * 59 + (int) (created >>> 32 ^ created);
        String thisName = getName();
        // A null field adds the constant 43. Equal entries therefore hash equally over the same
        // four fields that equals compares.
        result = result * 59 + (thisName == null ? 43 : thisName.hashCode());
        String thisKey = getKey();
        result = result * 59 + (thisKey == null ? 43 : thisKey.hashCode());
        String thisValue = getValue();
        result = result * 59 + (thisValue == null ? 43 : thisValue.hashCode());
        return result;

    }

    /**
     * text placed after the name in toString
     */
    private static String toStringAfterName() {
        long[] longs = new long[2];
        longs[0] = 6476589104366398792L;
        longs[1] = 3282894875093426736L;
        // Two longs give 16 bytes, and copyOf keeps the first 14. new String decodes them with the
        // platform default charset.
        byte[] dec = unpackBytes(longs, 3282862516351241572L);
        dec = Arrays.copyOf(
            dec,
            14
        );
        return new String(
            dec,
            0,
            14
        );
    }

    /**
     * data key of the creation time
     */
    private static String createdAtKey() {
        long[] longs = new long[2];
        longs[0] = 7321485448153720983L;
        longs[1] = 4728276205896720524L;
        // The result is not trimmed, so all 16 bytes become the string.
        byte[] dec = unpackBytes(longs, 3599316580233809381L);
        return new String(
            dec
        );
    }

    /**
     * data key of the value
     */
    private static String valueKey() {
        long[] longs = new long[2];
        longs[0] = -704220007630819204L;
        longs[1] = -7390854690596178314L;
        byte[] dec = unpackBytes(longs, -7390854690603117795L);
        dec = Arrays.copyOf(
            dec,
            11
        );
        return new String(dec, 0, 11);
    }

    /**
     * data key of the name
     */
    private static String nameKey() {
        long[] longs = new long[3];
        longs[0] = -7002751640342495272L;
        longs[1] = -5489568579645150981L;
        longs[2] = -381594171783931185L;
        // Three longs give 24 bytes, trimmed to 17.
        byte[] dec = unpackBytes(longs, -381594171783931221L);
        dec = Arrays.copyOf(
            dec,
            17
        );
        return new String(dec, 0, 17);
    }

    /**
     * text placed before the name in toString
     */
    private static String toStringStart() {
        long[] longs = new long[4];
        longs[0] = -3267160470244555675L;
        longs[1] = -3343462462398394813L;
        longs[2] = -3274537119456032691L;
        longs[3] = -4773334036923415986L;
        // Four longs give 32 bytes, trimmed to 31.
        byte[] dec = unpackBytes(longs, -4756696541097727192L);
        dec = Arrays.copyOf(
            dec,
            31
        );
        return new String(dec, 0, 31);
    }

    /**
     * text placed after the value in toString
     */
    private static String toStringAfterValue() {
        long[] longs = new long[3];
        longs[0] = -6910327726775708205L;
        longs[1] = -5618077220957642345L;
        longs[2] = -3207433825721317998L;
        byte[] dec = unpackBytes(longs, -3207433825718995457L);
        // Three longs give 24 bytes, trimmed to 19.
        dec = Arrays.copyOf(
            dec,
            19
        );
        return new String(dec, 0, 19);
    }

    /**
     * message thrown when the source data is null
     */
    private static String nullSourceMessage() {
        long[] longs = new long[5];
        longs[0] = -305326939857900359L;
        longs[1] = -682755123731042651L;
        longs[2] = -101796591397199626L;
        longs[3] = -2194916772872589638L;
        longs[4] = -7862380278542065418L;
        // Five longs give 40 bytes, trimmed to 37.
        byte[] dec = unpackBytes(longs, -7862380431624909098L);
        dec = Arrays.copyOf(
            dec,
            37
        );
        return new String(dec, 0, 37);
    }

    /**
     * text placed at the end of toString
     */
    private static String toStringEnd() {
        long[] longs = new long[1];
        longs[0] = 7312991907860880908L;
        // One long gives 8 bytes, and only the first is kept.
        byte[] dec = unpackBytes(longs, 7312991907860880933L);
        dec = Arrays.copyOf(
            dec,
            1
        );
        return new String(dec, 0, 1);
    }

    /**
     * data key of the key
     */
    private static String keyKey() {
        long[] longs = new long[2];
        longs[0] = -313478707864448615L;
        longs[1] = -7714040914170062703L;
        byte[] dec = unpackBytes(longs, -7714040914162860550L);
        // Two longs give 16 bytes, trimmed to 11.
        dec = Arrays.copyOf(
            dec,
            11
        );
        return new String(dec, 0, 11);
    }

    /**
     * text placed after the key in toString
     */
    private static String toStringAfterKey() {
        long[] longs = new long[2];
        longs[0] = -8247924905116928553L;
        longs[1] = -73706919220331857L;
        byte[] dec = unpackBytes(longs, -73712784591202821L);
        dec = Arrays.copyOf(
            dec,
            14
        );
        return new String(dec, 0, 14);
    }

    /**
     * unpack bytes
     * @param longs longs
     * @param encryption encryption value
     * @return decrypted bytes
     */
    private static byte[] unpackBytes (
        long[] longs,
        long encryption
    ) {

        // Every long yields exactly eight bytes, so the output length is always eight times the
        // input count.
        byte[] bytes = new byte[
            longs.length * 8
            ];
        for (
            int i = 0;
            i < longs.length;
            i++
        ) {
            for (
                int j = 0;
                j < 8;
                j++
            ) {
                // Each long is XORed with the same value, and byte j is bits j*8 to j*8+7 of the
                // result, low byte first. For a combined value of 0x41, byte 0 is 0x41 and bytes 1
                // to 7 are 0. The mask with 0xFF drops the sign bits copied in by the arithmetic
                // shift.
                bytes[
                    i * 8 + j
                ] = (byte) (
                    (
                        longs[i] ^ encryption
                    ) >> j * 8 & 0xFF
                );
            }
        }
        return bytes;

    }

}
