/*
 * Nd node for one indexed file: it stores the file's URI string and owns the ApexType nodes read
 * from that file, and ApexIndexer makes a new one for each type it adds.
 */
package apex.jorje.lsp.impl.index.node;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.db.IString;
import org.eclipse.jdt.internal.core.nd.field.FieldOneToMany;
import org.eclipse.jdt.internal.core.nd.field.FieldString;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

/**
 * An indexed file; it owns the types read from it.
 */
public class ApexResourceFile extends NdNode {
    public static final FieldString FILENAME;
    public static final FieldOneToMany<ApexType> TYPES;

    @SuppressWarnings("hiding")
    public static final StructDef<ApexResourceFile> type;

    static {
        type = StructDef.create(ApexResourceFile.class, NdNode.type);
        FILENAME = type.addString();
        // The other end of ApexType.FILE, which is created as an owner, so this file owns the
        // types in this list.
        TYPES = FieldOneToMany.create(type, ApexType.FILE);
        type.done();
    }

    /**
     * Wraps a node already stored at the given address, as the factory registered in ApexIndex
     * does when nodes are read back.
     */
    public ApexResourceFile(Nd nd, long address) {
        super(nd, address);
    }

    /**
     * Allocates a new node in the database, so it must run under the write lock, as ApexIndexer
     * does.
     */
    public ApexResourceFile(Nd nd, String filename) {
        super(nd);
        FILENAME.put(nd, address, filename);
    }

    /** The file's URI string. */
    public IString getFilename() {
        return FILENAME.get(getNd(), address);
    }
}
