package apex.jorje.lsp.impl.utils;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TypeInfos by lower-case apex name: the compiler's built-in types, then the user-defined types
 * that VirtualStandardTypeInfo's builder adds.
 */
public final class TypeInfoCache {
    /** The compiler stand-in defines no built-in types. */
    private static final Map<String, TypeInfo> BUILT_IN_TYPES = ImmutableMap.of();
    /**
     * A ConcurrentHashMap, so puts, removes and reads may come from several threads without
     * outside locking.
     */
    private static final Map<String, TypeInfo> USER_DEFINED_TYPES = new ConcurrentHashMap<>();

    private TypeInfoCache() {
    }

    public static TypeInfo getTypeInfo(String lowerCaseApexName) {
        // A built-in type wins over a user-defined type with the same lower-case name.
        TypeInfo typeInfo = BUILT_IN_TYPES.get(lowerCaseApexName);
        return typeInfo != null ? typeInfo : USER_DEFINED_TYPES.get(lowerCaseApexName);
    }

    public static void invalidate(String lowerCaseApexName) {
        // Only user-defined types can be dropped; built-in types always stay.
        USER_DEFINED_TYPES.remove(lowerCaseApexName);
    }

    public static void invalidateAll() {
        USER_DEFINED_TYPES.clear();
    }

    /** The live map of user-defined types. */
    public static Map<String, TypeInfo> getUserDefinedTypes() {
        // This is the live map itself, so writes through it show up in getTypeInfo at once.
        return USER_DEFINED_TYPES;
    }

    public static Map<String, TypeInfo> getBuiltInTypes() {
        return BUILT_IN_TYPES;
    }
}
