/*
 * Keeps one SymbolResolver for the instance's whole life; as a Guice singleton, every caller of
 * the same injector gets this same resolver.
 */
package apex.jorje.lsp.impl;

import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.inject.Singleton;

@Singleton
public class StandardApexCompilerService implements ApexCompilerService {
    private final SymbolResolver symbolResolver = new SymbolResolver();

    @Override
    public SymbolResolver getSymbolResolver() {
        return symbolResolver;
    }
}
