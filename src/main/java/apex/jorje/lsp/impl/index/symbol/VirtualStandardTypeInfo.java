package apex.jorje.lsp.impl.index.symbol;

import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.utils.TypeInfoCache;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.inject.Provider;

/**
 * A user-defined type read from the index.
 */
public class VirtualStandardTypeInfo extends TypeInfo {
    VirtualStandardTypeInfo(String apexName, Namespace namespace) {
        // '.' becomes '/', so "acme.AccountService" gets the bytecode name "acme/AccountService".
        super(apexName, apexName.replace('.', '/'), namespace);
    }

    public static class Builder {
        protected String apexName;
        protected Namespace namespace;

        /** A plain TypeInfo needs neither the resolver nor the index; the type id is read under the caller's lock. */
        public Builder(SymbolResolver symbols, Provider<ApexIndex> apexIndexProvider) {
        }

        /**
         * The id needs at least one type, because its first type supplies the namespace. The
         * strings are copied out while the caller's lock is held.
         */
        public Builder setApexTypeId(ApexTypeId typeId) {
            apexName = typeId.getApexName().getString();
            namespace = new Namespace(typeId.getType().getNamespace().getString());
            return this;
        }

        /** The type, also added to TypeInfoCache's user-defined types. */
        public TypeInfo buildResolved() {
            TypeInfo typeInfo = new VirtualStandardTypeInfo(apexName, namespace);
            // Keyed by lower-case name, so any casing finds it. A later build under the same name
            // replaces the entry.
            TypeInfoCache.getUserDefinedTypes().put(apexName.toLowerCase(), typeInfo);
            return typeInfo;
        }
    }
}
