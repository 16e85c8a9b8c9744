/*
 * Nd node for one test method: a link to the ApexType that owns it, the method's name, and the
 * start of that name. ApexIndexer creates these while scanning a class file.
 * ApexIndex.getTestMethods reaches them through each type, and getLocation turns the stored start
 * and the name's length into an LSP range.
 */
package apex.jorje.lsp.impl.index.node;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.db.IString;
import org.eclipse.jdt.internal.core.nd.field.FieldInt;
import org.eclipse.jdt.internal.core.nd.field.FieldManyToOne;
import org.eclipse.jdt.internal.core.nd.field.FieldString;
import org.eclipse.jdt.internal.core.nd.field.StructDef;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * A test method of an indexed type, with the 0-based line and column of its name.
 */
public class ApexTestMethod extends NdNode {
    public static final FieldManyToOne<ApexType> DEFINING_TYPE;
    public static final FieldString METHOD_NAME;
    public static final FieldInt LINE;
    public static final FieldInt COLUMN;

    @SuppressWarnings("hiding")
    public static final StructDef<ApexTestMethod> type;

    static {
        type = StructDef.create(ApexTestMethod.class, NdNode.type);
        // Created as an owner, so the defining type owns this node; the other end of the link is
        // ApexType.TEST_METHODS.
        DEFINING_TYPE = FieldManyToOne.createOwner(type, ApexType.TEST_METHODS);
        METHOD_NAME = type.addString();
        LINE = type.addInt();
        // Fields are laid out in the order they are added, and done() below closes the layout.
        COLUMN = type.addInt();
        type.done();
    }

    public ApexTestMethod(Nd nd, long address) {
        super(nd, address);
    }

    /**
     * Storing DEFINING_TYPE also adds this node to the type's TEST_METHODS list, which is how
     * ApexType.getTestMethods finds it.
     */
    public ApexTestMethod(Nd nd, ApexType definingType, String methodName, int line, int column) {
        super(nd);
        DEFINING_TYPE.put(nd, address, definingType);
        METHOD_NAME.put(nd, address, methodName);
        LINE.put(nd, address, line);
        COLUMN.put(nd, address, column);
    }

    public IString getMethodName() {
        return METHOD_NAME.get(getNd(), address);
    }

    public ApexType getDefiningType() {
        return DEFINING_TYPE.get(getNd(), address);
    }

    /** The range of the method's name. */
    public Range getLocation() {
        int line = LINE.get(getNd(), address);
        int column = COLUMN.get(getNd(), address);
        // The range stays on one line and ends at the start column plus the name's length:
        // createsAccount, 14 characters at column 24, gives columns 24 to 38.
        return new Range(new Position(line, column), new Position(line, column + getMethodName().length()));
    }
}
