package app.ui;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Spliterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code NestedMap} is a hierarchical, string-keyed map. Values may be further
 * {@code NestedMap} instances, forming a tree that is addressed by
 * separator-delimited paths.
 *
 * <p>
 * Iterating a {@code NestedMap} yields the entries of its direct children.
 * </p>
 */
@Deprecated
public class NestedMap extends AbstractNode implements Iterable<Map.Entry<String, Object>>, Copyable {
    public static int counter;

    protected final Map<String, Object> entries;

    private static String mapNullMessage() {
        long[] p = new long[5];
        p[0] = 8310513914786243259L;
        p[1] = 8150023643047227831L;
        p[2] = 8959066323088322232L;
        p[3] = 7717678022913324963L;
        p[4] = 2194540782863937466L;
        // Five longs decode to 40 bytes, and only the first 34 are kept. The String is built with
        // the platform default charset.
        byte[] r = Arrays.copyOf(decodeBytes(p, 2194540782863909846L), 34);
        return new String(r, 0, 34);
    }

    /**
     * Replaces the contents of this map with the given map, then normalizes keys
     * and transforms values.
     * @param in The new contents; must be a {@link Map}.
     */
    @Override
    public void assign(@NonNull Object in) {
        if (in == null)
            throw new NullPointerException(valueNullMessage());
        if (in instanceof Map) {
            // The map is cleared before copying, so a failure in putAll leaves this map empty
            // rather than partly old.
            entries.clear();
            entries.putAll((Map) in);
            normalizeKeys();
            transformValues();
            return;
        }
        // Anything that is not a Map is rejected, and its toString() is included in the exception
        // message.
        StringBuilder builder = new StringBuilder();
        builder.append(in);
        builder.append(assignErrorSuffix());
        throw new IllegalArgumentException(builder.toString());
    }

    @Override
    protected void put(Object id, Object value) {
        putEntry((String) id, value);
    }

    /**
     * return the collection of values present in the map
     * @return the values of the direct children
     */
    @Override
    public Collection<Object> values() {
        return entries.values();
    }

    /**
     * Resolves a path without creating intermediate maps.
     */
    private PathResult resolve(String path) {
        return resolvePath(path, false);
    }

    /**
     * Validates the path for improper formatting.
     * Throws IllegalArgumentException if the path starts with the separator, or ends
     * with it without it being escaped.
     * @param path The path string to validate.
     * @param rejectEmpty Whether an empty path is rejected.
     */
    private void checkPath(String path, boolean rejectEmpty) {
        if (rejectEmpty && path.isEmpty())
            throw new IllegalArgumentException(emptyPathMessage());
        Delimiters delimiters = settings.delimiters();
        if (path.startsWith(delimiters.separatorText))
            throw new IllegalArgumentException(pathErrorPrefix() + path + pathStartError() + delimiters + pathErrorSuffix());
        if (path.endsWith(delimiters.separatorText) && !path.endsWith(delimiters.escapedSeparator))
            throw new IllegalArgumentException(pathErrorPrefix() + path + pathEndError() + delimiters + pathErrorSuffix());
    }

    /**
     * Construct a node with the given name, entries map and options.
     * @param name Name of this node (may be empty).
     * @param entries Underlying mutable map storing entries.
     * @param options Options of this node.
     */
    public NestedMap(@NonNull String name, @NonNull Map entries, @NonNull Options options) {
        // super must run first, so the null checks below happen after AbstractNode has already
        // received the arguments.
        super(name, options);
        if (name == null)
            throw new NullPointerException(nameNullMessage());
        if (entries == null)
            throw new NullPointerException(mapNullMessage());
        if (options == null)
            throw new NullPointerException(optionsNullMessage());
        // The caller's map is kept, not copied. normalizeKeys and transformValues below rewrite it
        // in place, and later changes through this object show in the caller's map.
        this.entries = entries;
        normalizeKeys();
        transformValues();
    }

    private static String emptyNodePathMessage() {
        long[] p = new long[2];
        p[0] = 2536560534362643543L;
        p[1] = 234403805854290018L;
        byte[] r = Arrays.copyOf(decodeBytes(p, 234404323591830791L), 13);
        return new String(r, 0, 13);
    }

    private static String pathErrorPrefix() {
        long[] p = new long[1];
        p[0] = 3047187381426557574L;
        byte[] r = Arrays.copyOf(decodeBytes(p, 3047230399140852694L), 6);
        return new String(r, 0, 6);
    }

    @Override
    public void forEachPair(@NonNull BiConsumer action) {
        if (action == null)
            throw new NullPointerException(actionNullMessage());
        entries.forEach(action);
    }

    private static String emptyPlainText() {
        long[] p = new long[1];
        p[0] = -3648672076231309042L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -3648672076231281547L), 2);
        return new String(r, 0, 2);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(toStringPrefix());
        b.append(label());
        b.append(toStringSizeLabel());
        b.append(entries.size());
        b.append(toStringSuffix());
        return b.toString();
    }

    @Override
    public Copyable copy() {
        return deepCopy();
    }

    /**
     * Re-key entries so every key is a String (converts non-String keys via String.valueOf).
     */
    protected void normalizeKeys() {
        if (entries.isEmpty())
            return;
        // Iterates over a snapshot of the keys, because re-keying removes and puts entries in the
        // live map and would break an iterator over keySet().
        for (Object k : Arrays.asList(entries.keySet().toArray(new Object[0]))) {
            if (!(k instanceof String))
                entries.put(String.valueOf(k), entries.remove(k));
        }
    }

    private static String lastBranchPrefix() {
        long[] p = new long[1];
        p[0] = 6001998507000086590L;
        byte[] r = Arrays.copyOf(decodeBytes(p, 6001998507542959324L), 4);
        // Unlike most of the helpers, this one decodes its bytes as UTF-8.
        return new String(r, 0, 4, StandardCharsets.UTF_8);
    }

    public NestedMap(@NonNull String name) {
        this(name, new LinkedHashMap());
        if (name == null)
            throw new NullPointerException(nameNullMessage());
    }

    private static String actionNullMessage() {
        long[] p = new long[5];
        p[0] = -2790701406601434570L;
        p[1] = -2786479312888814987L;
        p[2] = -2590870687256498384L;
        p[3] = -7903118215329962208L;
        p[4] = -5599554557243115460L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -5609780097352807595L), 39);
        return new String(r, 0, 39);
    }

    /**
     * Replaces every value in the map with its transformed form, in place.
     */
    @Override
    protected void transformValues() {
        if (entries.isEmpty())
            return;
        entries.replaceAll(this::transform);
    }

    private static String valueNullMessage() {
        long[] p = new long[5];
        p[0] = -2456042363930658382L;
        p[1] = -7430828902600332375L;
        p[2] = -8582388142336411484L;
        p[3] = -7733979703130901332L;
        p[4] = -176913110416525133L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -177023455853717312L), 38);
        return new String(r, 0, 38);
    }

    private static String toStringSuffix() {
        long[] p = new long[2];
        p[0] = -1128395255255356726L;
        p[1] = -8993042990588309565L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -8993042990588309526L), 9);
        return new String(r, 0, 9);
    }

    /**
     * Iterator over entries (direct children).
     */
    @Override
    public @NotNull Iterator<Map.Entry<String, Object>> iterator() {
        return entries.entrySet().iterator();
    }

    private static String typeOpen() {
        long[] p = new long[1];
        p[0] = -6604854059691409175L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -6604854059691409215L), 1);
        return new String(r, 0, 1);
    }

    /**
     * Put a raw entry into the map (no path resolution). Keys should be non-nested (to handle paths, use setPath).
     * @param name Key to put.
     * @param value Value to associate.
     */
    protected void putEntry(String name, Object value) {
        entries.put(name, value);
    }

    private static String pathEndError() {
        long[] p = new long[4];
        p[0] = -5822668772102625459L;
        p[1] = -5735989922735754493L;
        p[2] = -6021109708284201910L;
        p[3] = -2877295493378640635L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -2877295492822923414L), 28);
        return new String(r, 0, 28);
    }

    /**
     * Each long is XORed with key and written low byte first: byte j of p[i] lands at index i * 8
     * + j, so two longs give 16 bytes. Shift binds tighter than &, so each byte is masked after
     * shifting.
     */
    private static byte[] decodeBytes(long[] p, long key) {
        byte[] d = new byte[p.length * 8];
        for (int i = 0; i < p.length; i++) {
            for (int j = 0; j < 8; j++) {
                d[i * 8 + j] = (byte) ((p[i] ^ key) >> j * 8 & 0xffL);
            }
        }
        return d;
    }

    private static String optionsNullMessage() {
        long[] p = new long[5];
        p[0] = 4772440660207648211L;
        p[1] = 514256366003207893L;
        p[2] = 1668124614516338136L;
        p[3] = 821915061229101520L;
        p[4] = 7081945038645947855L;
        byte[] r = Arrays.copyOf(decodeBytes(p, 7082036934620138940L), 38);
        return new String(r, 0, 38);
    }

    public NestedMap() {
        this(emptyString());
    }

    /**
     * Merge another map into this one. Nested maps present on both sides merge
     * recursively; any other incoming value replaces the current one.
     * @param other The other NestedMap to merge from.
     */
    public void merge(@NonNull NestedMap other) {
        if (other == null)
            throw new NullPointerException(otherNullMessage());
        other.entries.forEach((k, v) -> {
            Object target = entries.get(k);
            // A map on only one side does not merge: an incoming map replaces a non-map value, and
            // any incoming value replaces an existing map.
            if (target instanceof NestedMap && v instanceof NestedMap) {
                ((NestedMap) target).merge((NestedMap) v);
                return;
            }
            // The incoming value is stored by reference, so a NestedMap taken from other becomes
            // shared between both trees.
            entries.put(k, v);
        });
    }

    @Override
    public Spliterator<Map.Entry<String, Object>> spliterator() {
        return entries.entrySet().spliterator();
    }

    @Override
    public Set<String> keys() {
        // An empty map returns an immutable empty set. Otherwise the live key view is returned,
        // and removals through it change this map.
        if (entries.isEmpty()) {
            return Collections.emptySet();
        }
        return entries.keySet();
    }

    private static String pathErrorSuffix() {
        long[] p = new long[1];
        p[0] = -2574770002550360963L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -2574770002550360998L), 1);
        return new String(r, 0, 1);
    }

    private static String typeClose() {
        long[] p = new long[1];
        p[0] = -6740082664370055011L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -6740082664370046796L), 2);
        return new String(r, 0, 2);
    }

    private static String toStringSizeLabel() {
        long[] p = new long[1];
        p[0] = -8143409206470761867L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -8143409206470768043L), 2);
        return new String(r, 0, 2);
    }

    @Override
    protected void printTo(PrintStream out, int level) {
        // A mutable counter is needed because the lambda can only capture effectively final
        // locals.
        AtomicInteger i = new AtomicInteger();
        keys().forEach(key -> {
            Object value = entries.get(key);
            i.incrementAndGet();
            // Level 0 prints neither indentation nor a branch marker. Each deeper level adds one
            // indent per level above 1.
            for (int y = 0; y < level - 1; y++) {
                out.print(indent());
            }
            if (level > 0) {
                // the last child gets its own branch marker
                out.print((i.get() == entries.size()) ? lastBranchPrefix() : branchPrefix());
            }
            if (!(key instanceof String)) {
                out.print(typeOpen());
                out.print(AnsiColors.GRN);
                out.print(key.getClass().getSimpleName());
                out.print(AnsiColors.RST);
                out.print(typeClose());
            }
            out.print(AnsiColors.CYAN);
            out.print(key);
            out.print(AnsiColors.RST);
            out.print(keySeparator());
            // Nested nodes print their own toString line and then recurse one level deeper, and no
            // quoted value follows.
            if (value instanceof AbstractNode) {
                out.println(value);
                ((AbstractNode) value).printTo(out, level + 1);
                return;
            }
            out.print(typeOpen());
            out.print(AnsiColors.GRN);
            out.print(value != null ? value.getClass().getSimpleName() : nullTypeName());
            out.print(AnsiColors.RST);
            out.print(typeClose());
            out.print('\'');
            out.print(AnsiColors.MGTA);
            out.print(value);
            out.print(AnsiColors.RST);
            out.println('\'');
        });
    }

    /**
     * Set a value at the given path, creating intermediate maps as needed.
     * To remove the value, set the value of the final node to null.
     * @param path Path to assign (must be non-null).
     * @param val Value to place at the final node.
     */
    protected void setPath(@NonNull String path, Object val) {
        if (path == null)
            throw new NullPointerException(pathNullMessage());
        // Only this caller rejects the empty path inside checkPath; the other public entry points
        // handle the empty path themselves before checking.
        checkPath(path, true);
        PathResult resolved;
        // A null value means removal. Lookup runs without creation, so removing a path whose
        // intermediate maps are absent changes nothing. Removing an absent final key is a no-op.
        if (val == null) { // removal of value
            resolved = resolvePath(path, false);
            if (resolved.found)
                resolved.owner.entries.remove(resolved.key);
        } else {
            // Intermediate maps are created, and any non-map value on the way is replaced.
            resolved = resolvePath(path, true);
            resolved.owner.entries.put(resolved.key, val);
        }
    }

    /** Returns the underlying map (raw). */
    @Override
    public Object getMap() {
        return this.entries;
    }

    private static String keySeparator() {
        long[] p = new long[1];
        p[0] = -6558677976518132279L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -6558677976518140429L), 2);
        return new String(r, 0, 2);
    }

    /**
     * Get the raw value at a path, or null if absent.
     * A direct key is simply a special case of path; the empty path yields this map.
     *
     * @param path Key/path to fetch.
     * @return The object found at path or {@code null}.
     */
    @Nullable
    public Object getValue(@NonNull String path) {
        if (path == null)
            throw new NullPointerException(pathNullMessage());
        // The empty path addresses this map itself, without any path checking.
        if (path.isEmpty())
            return this;
        checkPath(path, false);
        PathResult resolved = resolve(path);
        // A missing key and a key stored with a null value both give null; containsPath tells them
        // apart.
        return resolved.found ? resolved.owner.entries.get(resolved.key) : null;
    }

    /** Convenience: get(Object) -> getValue(String) (raw). */
    @Override
    public @Nullable Object get(@NonNull Object key) {
        return getValue((String) key);
    }

    /**
     * Creates a {@code Node} at the path, creating intermediate maps as needed,
     * and stores it in the map that owns the final key.
     *
     * @param path Path of the new node (must not be empty).
     * @return the new node
     */
    public Node createNode(@NonNull String path) {
        if (path == null)
            throw new NullPointerException(pathNullMessage());
        if (path.isEmpty())
            throw new IllegalArgumentException(emptyNodePathMessage());
        checkPath(path, false);
        PathResult resolved = resolvePath(path, true);
        // An existing entry at the final key, even a map, is replaced by the new Node.
        // Intermediate maps are created as in setPath.
        Node node = new Node(resolved.key, new ArrayList<>(), settings);
        node.parent = resolved.owner;
        node.settings = settings;
        resolved.owner.entries.put(resolved.key, node);
        return node;
    }

    private static String assignErrorSuffix() {
        long[] p = new long[2];
        p[0] = -2486606713723397373L;
        p[1] = -213460011692322238L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -213460078821821917L), 13);
        return new String(r, 0, 13);
    }

    /**
     * Static factory method to create a root NestedMap with fresh options.
     * The created map has an empty name.
     * @param name Must not be null.
     * @param entries The initial map of entries.
     * @return A new NestedMap instance.
     */
    public static NestedMap create(@NonNull String name, @NonNull Map entries) {
        if (name == null)
            throw new NullPointerException(nameNullMessage());
        if (entries == null)
            throw new NullPointerException(mapNullMessage());
        NestedMap result = new NestedMap(emptyString(), entries);
        // The constructor already ran transformValues under its own new Options; this only
        // replaces the settings afterwards.
        result.settings = new Options();
        return result;
    }

    @Override
    public String toPlainString() {
        Iterator<Map.Entry<String, Object>> it = entries.entrySet().iterator();
        // An empty map returns the fixed empty text before any brace is written.
        if (!it.hasNext())
            return emptyPlainText();
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (;;) {
            Map.Entry<String, Object> e = it.next();
            String k = e.getKey();
            Object v = e.getValue();
            sb.append(k);
            sb.append('=');
            // Nested nodes render through their own toPlainString, giving "{a={b=1}}" for one
            // nested entry.
            if (v instanceof AbstractNode) {
                sb.append(((AbstractNode) v).toPlainString());
            } else {
                sb.append(v);
            }
            // The check comes after each entry is appended, so the separator goes only between
            // entries, never after the last one.
            if (!it.hasNext())
                return sb.append('}').toString();
            sb.append(',').append(' ');
        }
    }

    @Override
    public void forEach(Consumer<? super Map.Entry<String, Object>> action) {
        entries.entrySet().forEach(action);
    }

    private static String pathStartError() {
        long[] p = new long[4];
        p[0] = -4106681180428370334L;
        p[1] = -3096663240737642139L;
        p[2] = -4172829981751396815L;
        p[3] = -5443032839768200668L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -5443073660984500667L), 30);
        return new String(r, 0, 30);
    }

    private static String pathNullMessage() {
        long[] q = new long[5];
        q[0] = -4558434221155097729L;
        q[1] = -8147507059138043038L;
        q[2] = -4566028320364696480L;
        q[3] = -8147528000509773971L;
        q[4] = -2247761194397405574L;
        byte[] r = Arrays.copyOf(decodeBytes(q, -2247761194391404017L), 35);
        return new String(r, 0, 35);
    }

    private static String emptyPathMessage() {
        long[] p = new long[2];
        p[0] = 4107174461030575959L;
        p[1] = 6453584668137138790L;
        byte[] r = Arrays.copyOf(decodeBytes(p, 6453584668137144850L), 10);
        return new String(r, 0, 10);
    }

    /**
     * Creates and links a new child map under the given key, replacing any existing entry.
     */
    private NestedMap createChild(final String key) {
        // The child starts empty and is linked to this map as parent. It shares this map's Options
        // object rather than a copy.
        final NestedMap child = new NestedMap(key, new LinkedHashMap());
        child.parent = this;
        child.settings = settings;
        entries.put(key, child);
        return child;
    }

    private static String nullTypeName() {
        long[] p = new long[1];
        p[0] = -4905251074947921841L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -4905251076756980447L), 4);
        return new String(r, 0, 4);
    }

    /**
     * Deep-merge defaults into this map. Incoming values only apply when absent
     * in this map. Nested maps merge.
     * @param defs Defaults to merge in.
     */
    public void mergeDefaults(@NonNull final NestedMap defs) {
        if (defs == null)
            throw new NullPointerException(otherNullMessage());
        defs.entries.forEach((k, v) -> {
            Object cur = entries.get(k);
            // Recursion happens only when both sides are maps. A map default never replaces an
            // existing non-map value.
            if (cur instanceof NestedMap && v instanceof NestedMap) {
                ((NestedMap) cur).mergeDefaults((NestedMap) v);
                return;
            }
            // putIfAbsent also replaces a key whose current value is null, so a stored null counts
            // as absent for defaults.
            entries.putIfAbsent(k, v);
        });
    }

    /**
     * Create a root NestedMap from an external Map (keys converted to Strings).
     * @param m Source map (must not be null).
     */
    public static NestedMap fromMap(@NonNull Map m) {
        if (m == null)
            throw new NullPointerException(mapNullMessage());
        return create(emptyString(), m);
    }

    private static String indent() {
        long[] p = new long[1];
        p[0] = -3935371799233615157L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -3935371799233623317L), 2);
        return new String(r, 0, 2);
    }

    /** Return true if the path exists (resolves fully). */
    public boolean containsPath(@NonNull String path) {
        if (path == null)
            throw new NullPointerException(pathNullMessage());
        // The empty path always exists, because it addresses this map.
        if (path.isEmpty())
            return true;
        checkPath(path, false);
        PathResult resolved = resolve(path);
        // found alone only says every intermediate map existed; the final key is checked
        // separately.
        return resolved.found && resolved.owner.entries.containsKey(resolved.key);
    }

    private static String branchPrefix() {
        long[] p = new long[1];
        p[0] = -5098876845935249836L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -5098876845405429066L), 4);
        return new String(r, 0, 4, StandardCharsets.UTF_8);
    }

    /**
     * Returns the child map at the path, creating it and intermediate maps as needed.
     * An existing entry at the final key that is not a map is replaced.
     * @param path The path to create (must not be null); the empty path yields this map.
     * @return The existing or new NestedMap (non-null).
     */
    public NestedMap getOrCreate(@NonNull String path) {
        if (path == null)
            throw new NullPointerException(pathNullMessage());
        if (path.isEmpty())
            return this;
        checkPath(path, false);
        PathResult resolved = resolvePath(path, true);
        // An existing child map is returned with its entries; createChild replaces anything else.
        Object existing = resolved.owner.entries.get(resolved.key);
        return existing instanceof NestedMap ? (NestedMap) existing : resolved.owner.createChild(resolved.key);
    }

    @Override
    public NestedMap navigate(@NonNull Object path) {
        return getOrCreate((String) path);
    }

    public NestedMap(@NonNull String name, @NonNull Map entries) {
        this(name, entries, new Options());
        if (name == null)
            throw new NullPointerException(nameNullMessage());
        if (entries == null)
            throw new NullPointerException(mapNullMessage());
    }

    public void clear() {
        entries.clear();
    }

    /**
     * Two maps are equal when they are of the same class and their entries are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Exact class equality makes a subclass instance never equal to a plain NestedMap, even
        // with equal entries.
        return obj == this || obj != null && obj.getClass() == getClass() && MapUtils.mapsEqual(entries, ((NestedMap) obj).entries);
    }

    private static String otherNullMessage() {
        long[] p = new long[5];
        p[0] = -1012286665242801876L;
        p[1] = -5406923556316143818L;
        p[2] = -6560653240653067205L;
        p[3] = -5134743799182557133L;
        p[4] = -3342337634866574292L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -3342289066489680801L), 38);
        return new String(r, 0, 38);
    }

    @Override
    protected void set(@NonNull Object key, Object value) {
        setPath((String) key, value);
    }

    @Override
    public boolean contains(@NonNull Object key) {
        return containsPath((String) key);
    }

    private static String toStringPrefix() {
        long[] p = new long[2];
        p[0] = 1731253382502266926L;
        p[1] = 9031268390672179982L;
        byte[] r = Arrays.copyOf(decodeBytes(p, 9031338680447653741L), 14);
        return new String(r, 0, 14);
    }

    @Override
    public Node node(@NonNull Object path) {
        return createNode((String) path);
    }

    /**
     * Resolve a path into its owner map and key.
     * @param path The path to resolve.
     * @param createIfMissing create missing (or non-map) intermediate nodes
     * @return PathResult containing owner and key.
     */
    private PathResult resolvePath(String path, boolean createIfMissing) {
        // Walks the path one character at a time. With separator '.', "a.b\.c.d" descends into "a"
        // and then "b.c", and returns that map as owner with key "d".
        char sep = settings.delimiters().separator;
        NestedMap current = this;
        StringBuilder keyBuilder = new StringBuilder(path.length());
        int i = 0;
        while (i < path.length()) {
            char ch = path.charAt(i);
            // A backslash counts as an escape only when the next character is the separator. The
            // bound check keeps charAt(i + 1) in range, and a trailing or lone backslash stays in
            // the key as a literal character.
            if (ch == '\\' && i < path.length() - 1 && path.charAt(i + 1) == sep) {
                // an escaped separator is part of the key
                keyBuilder.append(sep);
                // Skips the separator that was just appended, so that together with the i++ below
                // the loop moves past both characters. With separator '.', "a\.b" resolves to the
                // single key "a.b".
                i++;
            } else if (ch == sep) {
                String keyWord = keyBuilder.toString();
                keyBuilder.setLength(0);
                Object child = current.entries.get(keyWord);
                if (child instanceof NestedMap) {
                    current = (NestedMap) child;
                } else {
                    // When lookup is not creating, it stops at the first segment that is missing
                    // or not a map. The result carries the map reached so far and that segment as
                    // the key, with found false.
                    if (!createIfMissing)
                        return new PathResult(false, current, keyWord);
                    // A non-map value already stored under this segment is replaced by a fresh
                    // child map, so creating a path can discard existing data.
                    current = current.createChild(keyWord);
                }
            } else {
                keyBuilder.append(ch);
            }
            i++;
        }
        // The text after the last unescaped separator becomes the final key. found is true here
        // even when that key is absent; it only says every intermediate map existed. A trailing
        // separator yields an empty final key.
        return new PathResult(true, current, keyBuilder.toString());
    }

    /**
     * Compute hash code based on entries map.
     */
    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    public NestedMap deepCopy() {
        // The copy gets its own Options, while children created by createChild share their
        // parent's Options object.
        NestedMap copy = new NestedMap(this.name, new LinkedHashMap<>(), this.settings.duplicate());
        // putAll adds the same value objects without deep-copying them. The constructor already
        // ran normalizeKeys and transformValues on the still-empty map, so these entries have not
        // passed through either.
        copy.entries.putAll(this.entries);
        copy.fixup();
        return copy;
    }

    private static String nameNullMessage() {
        long[] p = new long[5];
        p[0] = -1033448943324936848L;
        p[1] = -4612953839731849869L;
        p[2] = -1029223163569026447L;
        p[3] = -4612976982206688900L;
        p[4] = -3325034723321034645L;
        byte[] r = Arrays.copyOf(decodeBytes(p, -3325034723315538914L), 35);
        return new String(r, 0, 35);
    }

    private static String emptyString() {
        return new String();
    }

    @Deprecated
    private static class PathResult {
        public static int counter;

        /** whether every intermediate map on the path was present */
        public final boolean found;
        /** key inside owner */
        public final String key;
        /** map that owns the key */
        public final NestedMap owner;

        public PathResult(boolean found, NestedMap owner, String key) {
            this.found = found;
            this.owner = owner;
            this.key = key;
        }
    }

    /** The String at the path, or null if absent. */
    public String getString(String key) {
        return (String) getValue(key);
    }

    /** The number at the path as a long; parsed JSON may hold any Number. */
    public long getLong(String key) {
        return ((Number) getValue(key)).longValue();
    }

    /**
     * Creates a root map from alternating keys and values.
     * @param keyValues key, value, key, value, ...
     */
    public static NestedMap of(Object... keyValues) {
        Map<Object, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put(keyValues[i], keyValues[i + 1]);
        return fromMap(m);
    }
}
