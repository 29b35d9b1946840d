/*
 * Stores string keys mapped to ordered lists of string values, with lookups that ignore case. Each
 * key is passed through toLowerCase to form the map key, and the Bucket stored under it keeps the
 * spelling from the first put or replace that created it, plus the values in insertion order. put
 * appends a value, while replace clears the list and then adds one value. The read methods differ
 * only in what they return for keys that are missing or have several values. Error messages for
 * null arguments and missing keys are rebuilt on each throw from packed long arrays through
 * unpackBytes.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Multimap whose keys are looked up ignoring case; each bucket keeps the key as first given.
 */
@Deprecated
public final class CaseInsensitiveMultimap {
    /**
     * Keyed by lowercased key; with the default LinkedHashMap, keys(), forEach and toString follow
     * first-insertion order.
     */
    private final Map<String, Bucket> buckets;

    private static String nullKeyMessage() {
        // Unpacks five words into 40 bytes, then keeps only the first 34; the String uses the
        // platform default charset.
        byte[] bytes = Arrays.copyOf(unpackBytes(new long[]{
                2753881397236597837L,
                2628294065691169607L,
                2970088284930133064L,
                4501791549394326867L,
                5410991266519387466L
        }, 5410991266519408934L), 34);
        return new String(bytes, 0, 34);
    }

    private static String nullValueMessage() {
        byte[] bytes = Arrays.copyOf(unpackBytes(new long[]{
                1570746658678238798L,
                5098405514449576472L,
                777219243990573142L,
                5104302989980265752L,
                7396398942883543638L
        }, 7396398944563597112L), 36);
        return new String(bytes, 0, 36);
    }

    private static String nullMapMessage() {
        byte[] bytes = Arrays.copyOf(unpackBytes(new long[]{
                -4277100700375847631L,
                -9098204084174521552L,
                -7946055523327367107L,
                -8216912615213571019L,
                -1956900229956851670L
        }, -1956851457694857127L), 38);
        return new String(bytes, 0, 38);
    }

    private static String prefixMessage() {
        byte[] bytes = Arrays.copyOf(unpackBytes(new long[]{
                -4117122939394935511L,
                -4213114638074659769L,
                -4121911294984935416L,
                -6653955330958886379L
        }, -6653955330958894489L), 26);
        return new String(bytes, 0, 26);
    }

    private static String nullConsumerMessage() {
        byte[] bytes = Arrays.copyOf(unpackBytes(new long[]{
                -2020902698397768213L,
                -368376339922525272L,
                -19056005840015635L,
                -5627995794568288515L,
                -7927093234552964639L
        }, -7957540830452839800L), 39);
        return new String(bytes, 0, 39);
    }

    // Each word is XORed with the key and split into bytes, lowest byte first.
    private static byte[] unpackBytes(long[] words, long key) {
        // Example: if words[i] ^ key were 0x4142, bytes i*8 and i*8+1 become 0x42 and 0x41 and the
        // other six are zero; the mask after the arithmetic shift keeps sign bits out.
        byte[] result = new byte[words.length * Long.BYTES];

        for (int i = 0; i < words.length; i++)
            for (int j = 0; j < Long.BYTES; j++) {
                long unpacked = (words[i] ^ key) >> (j * 8) & 0xFF;
                result[i * Long.BYTES + j] = (byte) unpacked;
            }

        return result;
    }

    protected CaseInsensitiveMultimap() {
        this(new LinkedHashMap<>());
    }

    /**
     * The map is stored as given, not copied, so the caller shares it; its keys must already be
     * lowercased, or lookups miss them.
     */
    protected CaseInsensitiveMultimap(@NonNull Map<String, Bucket> buckets) {
        // Explicit check so the thrown message comes from nullMapMessage.
        if (buckets == null) {
            throw new NullPointerException(nullMapMessage());
        }
        this.buckets = buckets;
    }

    public void clear() {
        this.buckets.clear();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        else if (!(o instanceof CaseInsensitiveMultimap)) return false;

        CaseInsensitiveMultimap other = (CaseInsensitiveMultimap) o;

        final Map<String, Bucket> data = buckets;
        final Map<String, Bucket> otherData = other.buckets;

        // Buckets compare by original key spelling and values in order, so maps that differ only
        // in a key's case are not equal.
        return data == null ? otherData == null : data.equals(otherData);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The constructor rejects a null map, so this yields 59 + buckets.hashCode(), matching
        // equals.
        result = result * PRIME + (buckets == null ? 43 : buckets.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return buckets.toString();
    }

    /**
     * Returns the original spellings, not the lowercased map keys, as a snapshot that later puts
     * do not change.
     */
    public Set<String> keys() {
        Set<String> keys = new LinkedHashSet<>();
        for (Bucket bucket : buckets.values()) {
            keys.add(bucket.key);
        }
        return Collections.unmodifiableSet(keys);
    }

    public List<String> getValues(@NonNull String key) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        Bucket bucket = buckets.get(key.toLowerCase());
        // Unlike get, a missing key yields null here rather than an empty list.
        return bucket == null ? null : Collections.unmodifiableList(bucket.values);
    }

    public boolean isEmpty() {
        return this.buckets.isEmpty();
    }

    /**
     * Any exception from action stops the iteration and propagates; with a LinkedHashMap, calling
     * put or removeKey from inside action can raise ConcurrentModificationException.
     */
    public <E extends Throwable> void forEach(@NonNull ThrowingBiConsumer<String, String, E> action) throws E {
        if (action == null) {
            throw new NullPointerException(nullConsumerMessage());
        }
        Iterator<Bucket> bucketIterator = buckets.values().iterator();
        while (bucketIterator.hasNext()) {
            Bucket bucket = bucketIterator.next();
            String key = bucket.key;
            Iterator<String> valueIterator = bucket.values.iterator();

            while (valueIterator.hasNext()) {
                String value = valueIterator.next();
                action.accept(key, value);
            }
        }
    }

    public List<String> get(@NonNull String key) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        final Bucket bucket = this.buckets.get(key.toLowerCase());

        List<String> result = Collections.emptyList();
        if (bucket != null) {
            // Read-only view of the live list, so later puts to this key show through.
            result = Collections.unmodifiableList(bucket.values);
        }
        return result;
    }

    public void put(@NonNull String key, @NonNull String value) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        if (value == null) {
            throw new NullPointerException(nullValueMessage());
        }
        // Example: put("Content-Type","x") then put("content-type","y") leaves one bucket keyed
        // "Content-Type" with values [x, y].
        final Bucket bucket = this.buckets.computeIfAbsent(key.toLowerCase(), k -> new Bucket(key, new ArrayList<>(1)));
        bucket.values.add(value);
    }

    public void replace(@NonNull String key, @NonNull String value) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        if (value == null) {
            throw new NullPointerException(nullValueMessage());
        }

        // An existing bucket keeps its first spelling: after put("Accept","a"),
        // replace("ACCEPT","b") gives key "Accept" with values [b].
        final Bucket bucket = this.buckets.computeIfAbsent(key.toLowerCase(), k -> new Bucket(key, new ArrayList<>(1)));
        List<String> values = bucket.values;
        values.clear();
        values.add(value);
    }

    /**
     * Counts distinct keys, not values.
     */
    public int size() {
        return buckets.size();
    }

    public boolean containsKey(@NonNull String key) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        return this.buckets.containsKey(key.toLowerCase());
    }

    /**
     * Drops every value for the key under any spelling; does nothing if it is absent.
     */
    public void removeKey(@NonNull String key) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        this.buckets.remove(key.toLowerCase());
    }

    public String getRequired(@NonNull String key) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        final List<String> values = this.get(key);
        // Buckets gain a value as soon as they are created, so an empty list means the key is
        // absent.
        if (values.isEmpty()) {
            final StringBuilder builder = new StringBuilder();
            builder.append(prefixMessage());
            builder.append(key);
            // The message is the prefix followed by the key as the caller passed it.
            throw new IllegalArgumentException(builder.toString());
        }
        return values.get(0);
    }

    public String getFirst(@NonNull String key) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        List<String> values = this.get(key);
        // A missing key yields null; with several values, the earliest added is returned.
        if (values.isEmpty()) return null;
        return values.get(0);
    }

    public String getSingle(@NonNull String key) {
        if (key == null) {
            throw new NullPointerException(nullKeyMessage());
        }
        List<String> values = this.get(key);
        // Returns null both for a missing key and for a key with two or more values.
        if (values.size() != 1) return null;
        return values.get(0);
    }

    /**
     * Lets forEach callers throw a checked exception type E, which is inferred at each call site.
     */
    @FunctionalInterface
    public interface ThrowingBiConsumer<T, U, E extends Throwable> {
        void accept(T t, U u) throws E;
    }

    @RequiredArgsConstructor
    @EqualsAndHashCode
    @Deprecated
    private static final class Bucket {
        /**
         * Only the first put or replace for a key sets this field; values is never empty while the
         * bucket is in the map.
         */
        public final String key;
        public final List<String> values;
    }
}
