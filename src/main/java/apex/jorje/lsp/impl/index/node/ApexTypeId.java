package apex.jorje.lsp.impl.index.node;

import apex.jorje.lsp.impl.index.ApexIndex;

import java.util.List;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.db.IString;
import org.eclipse.jdt.internal.core.nd.field.FieldOneToMany;
import org.eclipse.jdt.internal.core.nd.field.FieldSearchKey;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

/**
 * An apex name, searchable through ApexIndex.TYPES, and the types indexed under it. It is deleted
 * once no type refers to it.
 */
public class ApexTypeId extends NdNode {
    public static final FieldSearchKey<ApexIndex> APEX_NAME;
    public static final FieldOneToMany<ApexType> TYPES;

    @SuppressWarnings("hiding")
    public static final StructDef<ApexTypeId> type;

    static {
        type = StructDef.create(ApexTypeId.class, NdNode.type);
        // ApexIndex.TYPES searches on this key. Storing a name here enters the node into that
        // index.
        APEX_NAME = FieldSearchKey.create(type, ApexIndex.TYPES);
        TYPES = FieldOneToMany.create(type, ApexType.TYPE_ID);
        // With standard ref counting, the node is deleted once no ApexType refers to it through
        // TYPE_ID.
        type.useStandardRefCounting().done();
    }

    public ApexTypeId(Nd nd, long address) {
        super(nd, address);
    }

    /**
     * Callers look for an existing id first; otherwise one name could get two ids in the index.
     */
    public ApexTypeId(Nd nd, String apexName) {
        super(nd);
        APEX_NAME.put(nd, address, apexName);
    }

    public IString getApexName() {
        return APEX_NAME.get(getNd(), address);
    }

    /** The first type indexed under this name, or null. */
    public ApexType getType() {
        // Null while no type refers to this id, as between creating the id and creating its first
        // ApexType.
        return TYPES.isEmpty(getNd(), address) ? null : TYPES.get(getNd(), address, 0);
    }

    public List<ApexType> getTypes() {
        return TYPES.asList(getNd(), address);
    }
}
