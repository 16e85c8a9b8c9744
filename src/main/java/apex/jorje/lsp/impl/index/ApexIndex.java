package apex.jorje.lsp.impl.index;

import apex.jorje.lsp.impl.index.node.ApexResourceFile;
import apex.jorje.lsp.impl.index.node.ApexTestMethod;
import apex.jorje.lsp.impl.index.node.ApexType;
import apex.jorje.lsp.impl.index.node.ApexTypeId;

import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.NdNodeTypeRegistry;
import org.eclipse.jdt.internal.core.nd.db.ChunkCache;
import org.eclipse.jdt.internal.core.nd.db.Database;
import org.eclipse.jdt.internal.core.nd.field.FieldSearchIndex;
import org.eclipse.jdt.internal.core.nd.field.FieldSearchIndex.SearchCriteria;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

/**
 * The index of the workspace's Apex types, held in an Nd database on a temporary file. Look-ups
 * run under the caller's read lock; ApexIndexer writes under the write lock.
 */
@Singleton
public class ApexIndex {
    /**
     * Used as minimum, maximum and current version alike. The database file is new on every start,
     * so no other layout is ever read.
     */
    private static final int VERSION = Nd.version(1, 0);

    public static final FieldSearchIndex<ApexTypeId> TYPES;

    /** Lives at the database's data area, so Nd never creates it and it needs no constructor. */
    public static final StructDef<ApexIndex> type;

    static {
        // TYPES must be added before done() closes the struct's layout.
        type = StructDef.createAbstract(ApexIndex.class);
        TYPES = FieldSearchIndex.create(type, ApexTypeId.APEX_NAME);
        type.done();
    }

    private final Nd nd;

    public ApexIndex() throws IOException {
        // A new file is made on each start, so the index is rebuilt every run. deleteOnExit
        // removes it only when the JVM exits normally.
        File databaseFile = File.createTempFile("apex-index", ".db");
        databaseFile.deleteOnExit();
        NdNodeTypeRegistry<NdNode> registry = new NdNodeTypeRegistry<>();
        // These ids tag the records in the file, so each must stay unique within this registry.
        registry.register(0x10, ApexResourceFile.type.getFactory());
        registry.register(0x20, ApexTypeId.type.getFactory());
        registry.register(0x30, ApexType.type.getFactory());
        registry.register(0x40, ApexTestMethod.type.getFactory());
        nd = new Nd(databaseFile, new ChunkCache(), registry, VERSION, VERSION, VERSION);
    }

    public Nd getNd() {
        return nd;
    }

    /**
     * The type id of exactly that name, in any case. The search key orders names case-insensitively
     * but only a prefix search matches them so, hence the search for the name as a prefix.
     */
    @Nullable
    public ApexTypeId findExactTypeId(String apexName) {
        SearchCriteria criteria = SearchCriteria.create(apexName).prefix(true).matchCase(false);
        // A prefix search also returns longer names: "Acc" finds "Account". Keeping only equal
        // lengths leaves just the whole name.
        return TYPES.findAll(nd, Database.DATA_AREA_OFFSET, criteria).stream()
                .filter(typeId -> typeId.getApexName().length() == apexName.length())
                .findFirst()
                .orElse(null);
    }

    /**
     * Every test method of every indexed type. Like the other look-ups, it runs under the caller's
     * read lock.
     */
    public List<ApexTestMethod> getTestMethods() {
        return TYPES.asList(nd, Database.DATA_AREA_OFFSET).stream()
                .flatMap(typeId -> typeId.getTypes().stream())
                .flatMap(apexType -> apexType.getTestMethods().stream())
                .collect(Collectors.toList());
    }
}
