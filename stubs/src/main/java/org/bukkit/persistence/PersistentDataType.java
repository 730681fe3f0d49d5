// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.persistence;

/** How a value is stored in a PersistentDataContainer: its primitive and its complex type. */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new Primitive<>(String.class);
    PersistentDataType<Byte, Byte> BYTE = new Primitive<>(Byte.class);

    Class<C> getComplexType();

    /** A type stored as itself. */
    record Primitive<T>(Class<T> type) implements PersistentDataType<T, T> {
        @Override
        public Class<T> getComplexType() { return type; }
    }
}
