package app.ui;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A node of the config tree: a map node ({@link NestedMap}) or a list node ({@link Node}).
 * Raw {@code Map} and {@code List} values become child nodes that share this node's Options.
 */
public abstract class AbstractNode {
    protected final String name;
    protected Options settings;
    protected AbstractNode parent;

    protected AbstractNode(String name, Options options) {
        this.name = name;
        this.settings = options;
    }

    public abstract void assign(Object in);

    protected abstract void put(Object id, Object value);

    public abstract Collection<Object> values();

    public abstract void forEachPair(BiConsumer action);

    /** Replaces every value by {@link #transform}, in place. */
    protected abstract void transformValues();

    protected abstract void printTo(PrintStream out, int level);

    public abstract Collection<?> keys();

    public abstract String toPlainString();

    /** The underlying raw container (a Map or a List). */
    public abstract Object getMap();

    public abstract Object get(Object key);

    public abstract AbstractNode navigate(Object key);

    protected abstract void set(Object key, Object value);

    public abstract boolean contains(Object key);

    public abstract Node node(Object key);

    /** A raw Map becomes a child NestedMap and a raw List a child Node; other values stay. */
    protected Object transform(Object key, Object value) {
        AbstractNode child;
        if (value instanceof Map)
            child = new NestedMap(String.valueOf(key), (Map) value, settings);
        else if (value instanceof List)
            child = new Node(String.valueOf(key), (List) value, settings);
        else
            return value;
        child.parent = this;
        return child;
    }

    /** Replaces each child node by a copy of its own, recursively, so no node is shared with the original. */
    protected void fixup() {
        Object raw = getMap();
        if (raw instanceof Map)
            ((Map<Object, Object>) raw).replaceAll((k, v) -> copyChild(v));
        else
            ((List<Object>) raw).replaceAll(this::copyChild);
    }

    private Object copyChild(Object v) {
        if (!(v instanceof AbstractNode))
            return v;
        Object raw = ((AbstractNode) v).getMap();
        AbstractNode copy = (AbstractNode) transform(((AbstractNode) v).name,
                raw instanceof Map ? new LinkedHashMap<>((Map<?, ?>) raw) : new ArrayList<>((List<?>) raw));
        copy.fixup();
        return copy;
    }

    /** The name that toString shows. */
    protected String label() {
        return name;
    }

    /** String values by key. */
    public View<String> strings() {
        return new View<>(v -> v instanceof String ? (String) v : null);
    }

    /** List values by key. */
    public View<List> lists() {
        return new View<>(v -> v instanceof Node ? ((Node) v).list : null);
    }

    /** The elements of type {@code type} of list values, by key. */
    public <T> View<List<T>> listsOf(Class<T> type) {
        return new View<>(v -> v instanceof Node
                ? ((Node) v).list.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList()) : null);
    }

    /** Read view over the values of one kind; other values count as absent. */
    public class View<T> {
        private final Function<Object, T> read;

        View(Function<Object, T> read) {
            this.read = read;
        }

        public boolean contains(Object key) {
            return get(key) != null;
        }

        public T get(Object key) {
            return read.apply(AbstractNode.this.get(key));
        }
    }
}
