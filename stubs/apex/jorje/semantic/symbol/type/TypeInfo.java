// Stand-in for the outside Apex compiler's TypeInfo, which can't be had: a type's names and namespace.
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespace;

public class TypeInfo {
    private final String apexName;
    private final String bytecodeName;
    private final Namespace namespace;

    public TypeInfo(String apexName, String bytecodeName, Namespace namespace) {
        this.apexName = apexName;
        this.bytecodeName = bytecodeName;
        this.namespace = namespace;
    }

    public String getApexName() {
        return apexName;
    }

    public String getBytecodeName() {
        return bytecodeName;
    }

    public Namespace getNamespace() {
        return namespace;
    }
}
