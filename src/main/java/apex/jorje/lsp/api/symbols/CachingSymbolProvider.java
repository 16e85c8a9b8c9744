/*
 * Declares the type look-ups that a compiler asks for by name: classes, Vf components, flow
 * interviews, SObjects, aggregate results, page references, labels and quick actions. It also
 * declares two calls that drop cached answers, either for one lower-cased apex name or for every
 * name at once.
 */
package apex.jorje.lsp.api.symbols;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Answers the compiler's type look-ups, and keeps what it finds until it is invalidated.
 */
public interface CachingSymbolProvider {
    /**
     * The test passes a slash-separated name such as acme/AccountService and gets back a type
     * whose apex name is dotted.
     */
    TypeInfo find(SymbolResolver symbols, TypeInfo referencingType, String fullName);

    TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name);

    TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name);

    TypeInfo getSObjectType(TypeInfo referencingType, String name);

    TypeInfo getAggregateResultType(TypeInfo referencingType);

    String getPageReference(TypeInfo referencingType, String name);

    boolean hasLabelField(TypeInfo referencingType, Namespace namespace, String name);

    String getQuickAction(TypeInfo referencingType, String entity, String name);

    /**
     * Takes the lower-cased apex name, the key the tests use, such as acme.accountservice.
     */
    void invalidate(String lowerCaseApexName);

    void invalidateAll();
}
