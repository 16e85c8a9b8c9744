// Stand-in for the outside Apex compiler's SObjectTypeInfo, which can't be had: the TypeInfo of an SObject.
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespace;

public class SObjectTypeInfo extends TypeInfo {
    public SObjectTypeInfo(String apexName, String bytecodeName, Namespace namespace) {
        super(apexName, bytecodeName, namespace);
    }
}
