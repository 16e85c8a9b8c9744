/*
 * Checks the symbol provider against the indexed fixture workspace. Classes are found by slash
 * name, come back with dotted apex names and are cached by lower-cased name. SObject look-ups try
 * the fixed SObject table before the index. Fixed tables also answer for Vf components, flow
 * interviews and aggregate results, and invalidation makes the next look-up build a new object.
 * Each test starts from a newly indexed workspace and an emptied cache.
 */
package apex.jorje.lsp.impl.symbols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import apex.jorje.lsp.TestWorkspace;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.semantic.common.TestFlowInterviewTypeInfos;
import apex.jorje.semantic.common.TestSObjectTypeInfos;
import apex.jorje.semantic.common.TestVfTypeInfos;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.inject.Injector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApexSymbolProviderTest {
    private ApexSymbolProvider provider;
    private SymbolResolver symbols;

    @BeforeEach
    void indexWorkspace() {
        Injector injector = TestWorkspace.indexed();
        provider = injector.getInstance(ApexSymbolProvider.class);
        // Empties the cache, so every test builds its types afresh instead of reusing ones that an
        // earlier test cached.
        provider.invalidateAll();
        symbols = injector.getInstance(ApexCompilerService.class).getSymbolResolver();
    }

    @Test
    void findReadsTheIndexThenTheCache() {
        // The slash name resolves to the dotted apex name, while the bytecode name keeps the
        // slashes.
        TypeInfo service = provider.find(symbols, null, "acme/AccountService");
        assertEquals("acme.AccountService", service.getApexName());
        assertEquals("acme/AccountService", service.getBytecodeName());
        assertEquals(new Namespace("acme"), service.getNamespace());
        // The type is cached under its lower-cased apex name, and a second look-up in another case
        // returns the same object.
        assertSame(service, provider.getUserDefinedTypes().get("acme.accountservice"));
        assertSame(service, provider.find(symbols, null, "ACME/accountService"));

        TypeInfo helper = provider.find(symbols, null, "dep/Helper");
        assertEquals("dep.Helper", helper.getApexName());
        // The bare name resolves only because the referencing type lies in namespace dep, which
        // turns Invoice__c into dep__Invoice__c.
        TypeInfo invoice = provider.find(symbols, helper, "Invoice__c");
        assertInstanceOf(SObjectTypeInfo.class, invoice);
        assertEquals("dep__Invoice__c", invoice.getApexName());
        assertEquals(new Namespace("dep"), invoice.getNamespace());
        // find and getSObjectType share one cached object, matched without regard to case.
        assertSame(invoice, provider.getSObjectType(null, "invoice__c"));

        // With no referencing type in dep, the bare SObject name gives null, as do names that the
        // index lacks.
        assertNull(provider.find(symbols, null, "Invoice__c"));
        assertNull(provider.find(symbols, null, "java/lang/String"));
        assertNull(provider.find(symbols, null, "Unknown"));
    }

    @Test
    void getSObjectTypeReadsTheFixedTableThenTheIndex() {
        // The fixed table answers first and ignores case.
        assertSame(TestSObjectTypeInfos.OPPORTUNITY, provider.getSObjectType(null, "oPPortunity"));

        // Case is ignored in both the prefix and the name, while the result keeps the index's
        // spelling.
        TypeInfo invoice = provider.getSObjectType(null, "DEP__invoice__c");
        assertEquals("dep__Invoice__c", invoice.getApexName());
        assertSame(invoice, provider.getSObjectType(null, "dep__Invoice__c"));

        // A class name is not an SObject, so this gives null.
        assertNull(provider.getSObjectType(null, "acme.AccountService"));
    }

    @Test
    void fixedTablesAnswerVfComponentsFlowInterviewsAndAggregateResults() {
        assertSame(TestVfTypeInfos.PAGE_BLOCK, provider.getVfComponentType(symbols, null, new Namespace("apex"), "pageBlock"));
        // The component matches only in namespace apex; the empty namespace gives null.
        assertNull(provider.getVfComponentType(symbols, null, new Namespace(""), "pageBlock"));
        assertSame(TestFlowInterviewTypeInfos.ONBOARDING,
                provider.getFlowInterviewType(symbols, null, new Namespace(""), "Onboarding"));
        // An unknown flow name gives null rather than throwing.
        assertNull(provider.getFlowInterviewType(symbols, null, new Namespace(""), "Unknown"));
        assertSame(TestSObjectTypeInfos.AGGREGATE_RESULT, provider.getAggregateResultType(null));
    }

    @Test
    void invalidatedTypesAreBuiltAgain() {
        TypeInfo service = provider.find(symbols, null, "acme/AccountService");
        TypeInfo invoice = provider.find(symbols, null, "dep__Invoice__c");

        // Dropping one lower-cased name removes only that entry, so the next look-up builds a new
        // object.
        provider.invalidate("acme.accountservice");
        assertNotSame(service, provider.find(symbols, null, "acme/AccountService"));
        provider.invalidate("dep__invoice__c");
        assertNotSame(invoice, provider.getSObjectType(null, "dep__Invoice__c"));

        service = provider.find(symbols, null, "acme/AccountService");
        invoice = provider.getSObjectType(null, "dep__Invoice__c");
        // Clearing everything drops class and SObject entries alike.
        provider.invalidateAll();
        assertNotSame(service, provider.find(symbols, null, "acme/AccountService"));
        assertNotSame(invoice, provider.getSObjectType(null, "dep__Invoice__c"));
    }
}
