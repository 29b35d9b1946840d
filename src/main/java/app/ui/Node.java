/*
 * Wraps a list as a tree node that is indexed by position. On construction and on assign, every
 * raw Map or List element in the list is replaced, in place, by a child NestedMap or Node that
 * shares this node's Options. Reads, printing and equality then work on that same list. Keys are
 * Integer indexes from 0 to size minus 1.
 */
package app.ui;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A list node (a JSON array), addressed by index. Like NestedMap, it keeps the caller's list.
 */
public class Node extends AbstractNode implements Iterable<Object> {
    protected final List<Object> list;

    public Node(String name, List list, Options options) {
        super(name, options);
        this.list = list;
        // Children are converted right away, so get and navigate see nodes, not raw containers.
        transformValues();
    }

    @Override
    public Iterator<Object> iterator() {
        return list.iterator();
    }

    @Override
    public void assign(Object in) {
        // The same list object is refilled, so anything holding getMap() sees the new contents.
        list.clear();
        list.addAll((List) in);
        transformValues();
    }

    @Override
    protected void put(Object id, Object value) {
        // The value is stored as given and not transformed, and an index outside the list throws.
        list.set((Integer) id, value);
    }

    @Override
    public Collection<Object> values() {
        return list;
    }

    @Override
    public void forEachPair(BiConsumer action) {
        for (int i = 0; i < list.size(); i++)
            action.accept(i, list.get(i));
    }

    @Override
    protected void transformValues() {
        // The index becomes the child's name, so the element at 0 is named "0".
        for (int i = 0; i < list.size(); i++)
            list.set(i, transform(i, list.get(i)));
    }

    @Override
    protected void printTo(PrintStream out, int level) {
        for (int i = 0; i < list.size(); i++) {
            Object value = list.get(i);
            // Each level indents by two spaces, with the index in cyan and the value in magenta.
            out.print("  ".repeat(level) + AnsiColors.CYAN + i + AnsiColors.RST + ": ");
            if (value instanceof AbstractNode) {
                // A child node prints its own summary line, then its contents one level deeper.
                out.println(value);
                ((AbstractNode) value).printTo(out, level + 1);
            } else {
                out.println(AnsiColors.MGTA + value + AnsiColors.RST);
            }
        }
    }

    @Override
    public Collection<Integer> keys() {
        // A list of 3 elements gives the keys [0, 1, 2].
        return IntStream.range(0, list.size()).boxed().collect(Collectors.toList());
    }

    @Override
    public String toPlainString() {
        // Child nodes are rendered recursively, e.g. [1, [a, b]], with no colour codes.
        return list.stream().map(v -> v instanceof AbstractNode ? ((AbstractNode) v).toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override
    public Object getMap() {
        return list;
    }

    @Override
    public Object get(Object key) {
        // A non-Integer key or an out-of-range index throws here, while contains returns false for
        // both.
        return list.get((Integer) key);
    }

    @Override
    public AbstractNode navigate(Object key) {
        // An element that is not a node causes a ClassCastException.
        return (AbstractNode) get(key);
    }

    @Override
    protected void set(Object key, Object value) {
        put(key, value);
    }

    @Override
    public boolean contains(Object key) {
        return key instanceof Integer && (Integer) key >= 0 && (Integer) key < list.size();
    }

    @Override
    public Node node(Object key) {
        return (Node) get(key);
    }

    @Override
    public String toString() {
        return "Node " + label() + " (" + list.size() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        // Only the class and the list contents count; the name and the Options are ignored.
        return obj == this || obj != null && obj.getClass() == getClass() && list.equals(((Node) obj).list);
    }

    @Override
    public int hashCode() {
        // The hash is taken from the list alone, which keeps it consistent with equals.
        return list.hashCode();
    }
}
