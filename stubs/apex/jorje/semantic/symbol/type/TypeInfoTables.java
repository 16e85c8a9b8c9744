// Stand-in for the outside Apex compiler's TypeInfoTables, which can't be had.
package apex.jorje.semantic.symbol.type;

import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class TypeInfoTables {
    private TypeInfoTables() {
    }

    /** The holder's public static fields of the given type, keyed by each one's bytecode name. */
    public static <T extends TypeInfo> ImmutableMap<String, T> bytecodeNameMap(Class<?> holder, Class<T> type) {
        ImmutableMap.Builder<String, T> map = ImmutableMap.builder();
        for (Field field : holder.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && type.isAssignableFrom(field.getType())) {
                try {
                    T typeInfo = type.cast(field.get(null));
                    map.put(typeInfo.getBytecodeName(), typeInfo);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map.build();
    }
}
