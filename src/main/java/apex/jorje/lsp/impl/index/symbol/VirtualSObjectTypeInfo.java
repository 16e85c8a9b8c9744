/*
 * Builds an SObject type from an index entry. The builder keeps the parent builder's
 * setApexTypeId, which reads the apex name and namespace, then makes an SObjectTypeInfo instead of
 * a plain TypeInfo.
 */
package apex.jorje.lsp.impl.index.symbol;

import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

import com.google.inject.Provider;

/**
 * An SObject type read from the index.
 */
public class VirtualSObjectTypeInfo extends SObjectTypeInfo {
    VirtualSObjectTypeInfo(String apexName, Namespace namespace) {
        // The bytecode name swaps dots for slashes, so a dotless SObject name such as
        // dep__Invoice__c comes out the same either way.
        super(apexName, apexName.replace('.', '/'), namespace);
    }

    public static class Builder extends VirtualStandardTypeInfo.Builder {
        public Builder(SymbolResolver symbols, Provider<ApexIndex> apexIndexProvider) {
            super(symbols, apexIndexProvider);
        }

        /**
         * Overridden only to narrow the return type, so a call chain reaches this Builder's
         * buildResolved.
         */
        @Override
        public Builder setApexTypeId(ApexTypeId typeId) {
            super.setApexTypeId(typeId);
            return this;
        }

        /** The type, which ApexSymbolProvider caches itself. */
        @Override
        public VirtualSObjectTypeInfo buildResolved() {
            // Unlike the parent builder's method, adds nothing to TypeInfoCache.
            return new VirtualSObjectTypeInfo(apexName, namespace);
        }
    }
}
