/*
 * Resolves Apex type names for the compiler from the shared TypeInfoCache and, failing that, from
 * the ApexIndex, building virtual standard or SObject type infos from index entries. Index reads
 * happen under the index's read lock, released by try-with-resources. SObject infos built by find
 * and getSObjectType are kept in one case-insensitive instance map, which getSObjectType checks
 * before a fixed table of test SObjects and then the index. Visualforce component and flow
 * interview lookups consult only static tables. invalidate and invalidateAll clear both the shared
 * cache and that SObject map.
 */
package apex.jorje.lsp.impl.symbols;

import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.symbols.CachingSymbolProvider;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.index.symbol.VirtualSObjectTypeInfo;
import apex.jorje.lsp.impl.index.symbol.VirtualStandardTypeInfo;
import apex.jorje.lsp.impl.utils.TypeInfoCache;
import apex.jorje.semantic.common.TestFlowInterviewTypeInfos;
import apex.jorje.semantic.common.TestSObjectTypeInfos;
import apex.jorje.semantic.common.TestVfTypeInfos;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MoreMaps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.eclipse.jdt.internal.core.nd.IReader;

@Singleton
public class ApexSymbolProvider implements CachingSymbolProvider {
    private final ApexCompilerService compilerService;

    /**
     * Keyed by bytecode name, the same form DynamicTypeNameFactory produces in
     * getFlowInterviewType, so lookups match only when both sides build the name identically.
     */
    private static final Map<String, TypeInfo> FLOW_INTERVIEW_TYPES = TypeInfoTables.bytecodeNameMap(
            TestFlowInterviewTypeInfos.class,
            TypeInfo.class
    );

    /**
     * Case-insensitive, so getSObjectType("account") and getSObjectType("ACCOUNT") hit the same
     * entry; consulted only when availableSObjectTypes has no entry for the name.
     */
    private static final Map<String, SObjectTypeInfo> SOBJECT_TYPES = MoreMaps.toImmutableCaseInsensitiveMap(
            ImmutableMap.<String, SObjectTypeInfo>builder()
                    .put(TestSObjectTypeInfos.ACCOUNT.getApexName(), TestSObjectTypeInfos.ACCOUNT)
                    .put(TestSObjectTypeInfos.AGGREGATE_RESULT.getApexName(), TestSObjectTypeInfos.AGGREGATE_RESULT)
                    .put(TestSObjectTypeInfos.USER.getApexName(), TestSObjectTypeInfos.USER)
                    .put(TestSObjectTypeInfos.BUSINESS_HOURS.getApexName(), TestSObjectTypeInfos.BUSINESS_HOURS)
                    .put(TestSObjectTypeInfos.USER_PREFERENCE.getApexName(), TestSObjectTypeInfos.USER_PREFERENCE)
                    .put(TestSObjectTypeInfos.USER_PROFILE_FEED.getApexName(), TestSObjectTypeInfos.USER_PROFILE_FEED)
                    .put(TestSObjectTypeInfos.OPPORTUNITY.getApexName(), TestSObjectTypeInfos.OPPORTUNITY)
                    .put(TestSObjectTypeInfos.CASE.getApexName(), TestSObjectTypeInfos.CASE)
                    .put(TestSObjectTypeInfos.NAME.getApexName(), TestSObjectTypeInfos.NAME)
                    .put(TestSObjectTypeInfos.CONTACT.getApexName(), TestSObjectTypeInfos.CONTACT)
                    .put(
                            TestSObjectTypeInfos.KNOWLEDGE_ARTICLE_VERSION.getApexName(),
                            TestSObjectTypeInfos.KNOWLEDGE_ARTICLE_VERSION
                    )
                    .put(TestSObjectTypeInfos.LEAD.getApexName(), TestSObjectTypeInfos.LEAD)
                    .build()
    );

    private static final Map<String, TypeInfo> VF_COMPONENT_TYPES = TypeInfoTables.bytecodeNameMap(
            TestVfTypeInfos.class,
            TypeInfo.class
    );

    /**
     * Case-insensitive store of resolved index SObjects, filled by find and getSObjectType and
     * emptied by invalidate or invalidateAll.
     */
    private final Map<String, SObjectTypeInfo> availableSObjectTypes;
    private final SetMultimap<Namespace, String> labels;
    private final Map<String, String> pageReferences;

    private final Provider<ApexIndex> apexIndexProvider;

    @Inject
    public ApexSymbolProvider(Provider<ApexIndex> apexIndexProvider,
                              ApexCompilerService compilerService) {
        this.apexIndexProvider = apexIndexProvider;
        this.compilerService = compilerService;

        availableSObjectTypes = MoreMaps.newCaseInsensitiveMap();

        labels = Multimaps.newSetMultimap(new HashMap<>(), HashSet::new);
        pageReferences = MoreMaps.newCaseInsensitiveMap();
    }

    @Nullable
    @Override
    public TypeInfo find(SymbolResolver symbols, TypeInfo referencingType, String fullName) {
        String fullNameLower = fullName.toLowerCase();
        // Example: "Ns/Foo$Inner" becomes "ns/foo$inner" and then "ns.foo.inner"; the dollar sign
        // is escaped because replaceAll takes a regex.
        String apexName = fullNameLower.replaceAll("/", ".").replaceAll("\\$", ".");
        // Java and platform-internal types are not resolved by this provider.
        if (fullNameLower.startsWith("java/") || fullNameLower.startsWith("com/salesforce/") || fullNameLower.startsWith("com/force/")) {
            return null;
        }

        // A cache hit returns without acquiring the index or its lock.
        TypeInfo typeInfo = TypeInfoCache.getTypeInfo(apexName);
        if (typeInfo != null) {
            return typeInfo;
        }

        final ApexIndex apexIndex = apexIndexProvider.get();
        // The lock covers both the lookup and the building of the type info, and is released on
        // every return path.
        try (IReader ignored = apexIndex.getNd().acquireReadLock()) {
            ApexTypeId typeId = getTypeIdDependentOnNamespace(apexName, referencingType, apexIndex);
            if (typeId == null || typeId.getType() == null) {
                return null;
            }

            // Non-SObject types are built anew on each call and not stored in
            // availableSObjectTypes.
            if (!typeId.getType().isSObject()) {
                return new VirtualStandardTypeInfo.Builder(symbols, apexIndexProvider)
                        .setApexTypeId(typeId)
                        .buildResolved();
            }

            VirtualSObjectTypeInfo info = new VirtualSObjectTypeInfo.Builder(symbols, apexIndexProvider)
                    .setApexTypeId(typeId)
                    .buildResolved();
            // Stored under the lowercase dotted name, so a later getSObjectType for the same name
            // finds it without touching the index.
            availableSObjectTypes.put(apexName, info);
            return info;
        }
    }

    /**
     * Tries the name as given, then, if absent and a referencing type exists, prefixes that type's
     * namespace with "__"; for namespace "ns" and name "foo" the second lookup is "ns__foo".
     * Returns null when both miss.
     */
    private ApexTypeId getTypeIdDependentOnNamespace(String apexName, TypeInfo referencingType, ApexIndex apexIndex) {
        ApexTypeId typeId = apexIndex.findExactTypeId(apexName);
        if (typeId == null && referencingType != null) {
            final String possibleFullName = String.join("__", referencingType.getNamespace().toString(), apexName);
            typeId = apexIndex.findExactTypeId(possibleFullName);
        }
        return typeId;
    }

    @Override
    public TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name) {
        // Builds the bytecode name from namespace and name; a name missing from the static table
        // yields null.
        String fullName = DynamicTypeNameFactory.createVfComponentBytecodeName(namespace, name);
        return VF_COMPONENT_TYPES.get(fullName);
    }

    @Override
    public TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name) {
        String fullName = DynamicTypeNameFactory.createFlowInterviewBytecodeName(namespace, name);
        return FLOW_INTERVIEW_TYPES.get(fullName);
    }

    @Override
    public TypeInfo getSObjectType(TypeInfo referencingType, String name) {
        // Instance entries take precedence over the fixed test table; the fallback map is queried
        // even when the first lookup succeeds, since orElse evaluates its argument eagerly.
        SObjectTypeInfo info = Optional.ofNullable(availableSObjectTypes.get(name)).orElse(SOBJECT_TYPES.get(name));
        if (info == null) {
            final ApexIndex apexIndex = apexIndexProvider.get();
            try (IReader ignored = apexIndex.getNd().acquireReadLock()) {
                ApexTypeId typeId = getTypeIdDependentOnNamespace(name, referencingType, apexIndex);
                // Only entries that are SObjects are built and cached; a non-SObject match leaves
                // info null.
                if (typeId != null && typeId.getType() != null && typeId.getType().isSObject()) {
                    // Uses the compiler service's resolver because this method receives none from
                    // its caller.
                    info = new VirtualSObjectTypeInfo
                            .Builder(compilerService.getSymbolResolver(), apexIndexProvider)
                            .setApexTypeId(typeId)
                            .buildResolved();
                    availableSObjectTypes.put(name, info);
                }
            }
        }
        return info;
    }

    @Override
    public TypeInfo getAggregateResultType(TypeInfo referencingType) {
        // Ignores the referencing type and returns the fixed test AggregateResult type.
        return TestSObjectTypeInfos.AGGREGATE_RESULT;
    }

    @Override
    public String getPageReference(TypeInfo referencingType, String name) {
        // Case-insensitive lookup that returns null when the name is absent.
        return pageReferences.get(name);
    }

    @Override
    public boolean hasLabelField(TypeInfo referencingType, Namespace namespace, String name) {
        // For an absent namespace the multimap yields an empty set, so the result is false; name
        // matching is case-sensitive.
        return labels.get(namespace).contains(name);
    }

    @Override
    public String getQuickAction(TypeInfo referencingType, String entity, String name) {
        return null;
    }

    @Override
    public void invalidate(String lowerCaseApexName) {
        // Clears the shared cache entry as well as the instance entry, so the next find rebuilds
        // the type from the index.
        TypeInfoCache.invalidate(lowerCaseApexName);
        availableSObjectTypes.remove(lowerCaseApexName);
    }

    @Override
    public void invalidateAll() {
        TypeInfoCache.invalidateAll();
        availableSObjectTypes.clear();
    }

    @VisibleForTesting
    public Map<String, TypeInfo> getUserDefinedTypes() {
        return TypeInfoCache.getUserDefinedTypes();
    }

    @VisibleForTesting
    Map<String, TypeInfo> getBuiltInTypes() {
        return TypeInfoCache.getBuiltInTypes();
    }
}
