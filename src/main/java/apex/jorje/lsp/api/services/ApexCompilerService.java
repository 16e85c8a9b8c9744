/*
 * Hands out the compiler's symbol resolver, which Guice binds to StandardApexCompilerService
 * unless a module names another class.
 */
package apex.jorje.lsp.api.services;

import apex.jorje.lsp.impl.StandardApexCompilerService;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.inject.ImplementedBy;

@ImplementedBy(StandardApexCompilerService.class)
public interface ApexCompilerService {
    /** The compiler's symbol table. */
    SymbolResolver getSymbolResolver();
}
