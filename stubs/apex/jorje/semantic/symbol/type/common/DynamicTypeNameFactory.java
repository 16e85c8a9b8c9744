// Stand-in for the outside Apex compiler's DynamicTypeNameFactory, which can't be had. The format of the
// names is this stand-in's own: "kind/namespace/name", without the namespace part when it is "".
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;

public final class DynamicTypeNameFactory {
    private DynamicTypeNameFactory() {
    }

    public static String createVfComponentBytecodeName(Namespace namespace, String name) {
        return bytecodeName("component", namespace, name);
    }

    public static String createFlowInterviewBytecodeName(Namespace namespace, String name) {
        return bytecodeName("flow/interview", namespace, name);
    }

    private static String bytecodeName(String kind, Namespace namespace, String name) {
        String prefix = namespace.toString().isEmpty() ? kind : kind + "/" + namespace;
        return prefix + "/" + name;
    }
}
