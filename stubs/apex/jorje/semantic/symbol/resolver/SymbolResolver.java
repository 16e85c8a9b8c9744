// Stand-in for the outside Apex compiler's symbol table, which can't be had; nothing calls a member of it.
package apex.jorje.semantic.symbol.resolver;

public class SymbolResolver {
}
