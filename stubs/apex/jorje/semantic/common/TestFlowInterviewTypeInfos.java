// Stand-in for the outside Apex compiler's fixed flow interview types, which can't be had.
package apex.jorje.semantic.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;

public final class TestFlowInterviewTypeInfos {
    public static final TypeInfo ONBOARDING = flow("Onboarding");
    public static final TypeInfo ESCALATION = flow("Escalation");

    private TestFlowInterviewTypeInfos() {
    }

    private static TypeInfo flow(String name) {
        Namespace none = new Namespace("");
        return new TypeInfo("Flow.Interview." + name, DynamicTypeNameFactory.createFlowInterviewBytecodeName(none, name), none);
    }
}
