// Stand-in for the outside Apex compiler's fixed Visualforce component types, which can't be had.
package apex.jorje.semantic.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;

public final class TestVfTypeInfos {
    public static final TypeInfo PAGE_BLOCK = component("pageBlock");
    public static final TypeInfo OUTPUT_TEXT = component("outputText");

    private TestVfTypeInfos() {
    }

    private static TypeInfo component(String name) {
        Namespace apex = new Namespace("apex");
        return new TypeInfo("Component.apex." + name, DynamicTypeNameFactory.createVfComponentBytecodeName(apex, name), apex);
    }
}
