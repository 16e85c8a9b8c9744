// Stand-in for the outside Apex compiler's Namespace, which can't be had: a namespace name and no more.
package apex.jorje.semantic.compiler;

public final class Namespace {
    private final String name;

    public Namespace(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Namespace && ((Namespace) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /** The namespace name, "" for none. */
    @Override
    public String toString() {
        return name;
    }
}
