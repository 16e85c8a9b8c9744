/*
 * Nd node for one type found in an indexed file. It links to the ApexResourceFile that owns it and
 * to the ApexTypeId shared by every type of the same name, and it stores the type's namespace and
 * an SObject flag. It owns the ApexTestMethod nodes that link back to it, so ApexIndex can walk
 * from a name to its test methods.
 */
package apex.jorje.lsp.impl.index.node;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.db.IString;
import org.eclipse.jdt.internal.core.nd.field.FieldByte;
import org.eclipse.jdt.internal.core.nd.field.FieldManyToOne;
import org.eclipse.jdt.internal.core.nd.field.FieldOneToMany;
import org.eclipse.jdt.internal.core.nd.field.FieldString;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

import java.util.List;

/**
 * A type read from an indexed file, which owns it; it owns its test methods.
 */
public class ApexType extends NdNode {
    public static final FieldManyToOne<ApexResourceFile> FILE;
    public static final FieldManyToOne<ApexTypeId> TYPE_ID;
    public static final FieldString NAMESPACE;
    public static final FieldByte IS_SOBJECT;
    public static final FieldOneToMany<ApexTestMethod> TEST_METHODS;

    @SuppressWarnings("hiding")
    public static final StructDef<ApexType> type;

    static {
        type = StructDef.create(ApexType.class, NdNode.type);
        // The file is this node's owner, while TYPE_ID below is a plain link; the
        // reference-counted id is kept only while some type refers to it.
        FILE = FieldManyToOne.createOwner(type, ApexResourceFile.TYPES);
        TYPE_ID = FieldManyToOne.create(type, ApexTypeId.TYPES);
        NAMESPACE = type.addString();
        // One byte, written as 1 for an SObject and 0 otherwise; isSObject reads any nonzero value
        // as true.
        IS_SOBJECT = type.addByte();
        TEST_METHODS = FieldOneToMany.create(type, ApexTestMethod.DEFINING_TYPE);
        type.done();
    }

    public ApexType(Nd nd, long address) {
        super(nd, address);
    }

    /**
     * Storing FILE and TYPE_ID adds this node to the file's TYPES list and to the id's TYPES list.
     */
    public ApexType(Nd nd, ApexResourceFile file, ApexTypeId typeId, String namespace, boolean sObject) {
        super(nd);
        FILE.put(nd, address, file);
        TYPE_ID.put(nd, address, typeId);
        NAMESPACE.put(nd, address, namespace);
        IS_SOBJECT.put(nd, address, (byte) (sObject ? 1 : 0));
    }

    public ApexResourceFile getFile() {
        return FILE.get(getNd(), address);
    }

    public ApexTypeId getTypeId() {
        return TYPE_ID.get(getNd(), address);
    }

    public IString getNamespace() {
        return NAMESPACE.get(getNd(), address);
    }

    public boolean isSObject() {
        return IS_SOBJECT.get(getNd(), address) != 0;
    }

    public List<ApexTestMethod> getTestMethods() {
        // Read from the database on every call, so it reflects the methods added so far, in the
        // order ApexIndexer added them.
        return TEST_METHODS.asList(getNd(), address);
    }
}
