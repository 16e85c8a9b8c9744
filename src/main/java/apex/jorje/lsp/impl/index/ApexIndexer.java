/*
 * Fills the Nd index from the project's files under a single write lock. Each file that
 * getClassFiles lists becomes a type named after the file, prefixed with its namespace, and a
 * line-by-line scan of its source adds that type's test methods. Each SObject file becomes a type
 * flagged as an SObject, and no scan is made for it. Types whose apex names differ only in case
 * share one ApexTypeId, found through ApexIndex.findExactTypeId. Each new type is owned by a new
 * ApexResourceFile node that holds its URI.
 */
package apex.jorje.lsp.impl.index;

import apex.jorje.lsp.impl.index.node.ApexResourceFile;
import apex.jorje.lsp.impl.index.node.ApexTestMethod;
import apex.jorje.lsp.impl.index.node.ApexType;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.utils.SfdxProjects;

import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the index from the workspace: one type a class file, named after the file, with the test
 * methods that a scan of its source finds, and one type a SObject file.
 */
@Singleton
public class ApexIndexer {
    /**
     * Glob matchers for class and trigger paths; the pattern **.cls matches a .cls file at any
     * depth.
     */
    public static final PathMatcher CLS_MATCHER = FileSystems.getDefault().getPathMatcher("glob:**.cls");
    public static final PathMatcher TRG_MATCHER = FileSystems.getDefault().getPathMatcher("glob:**.trigger");

    /** A declaration with "(": annotations, then modifiers and type (group 1), then the name (group 2). */
    private static final Pattern DECLARATION =
            Pattern.compile("^\\s*(?:@\\w+(?:\\s*\\([^)]*\\))?\\s*)*((?:[\\w<>\\[\\],.]+\\s+)+)(\\w+)\\s*\\(");
    private static final Pattern IS_TEST = Pattern.compile("@isTest\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Searched only in a declaration's group 1, the text before the name, so a parameter named
     * testMethod doesn't count.
     */
    private static final Pattern TEST_METHOD = Pattern.compile("\\btestMethod\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern CLASS = Pattern.compile("\\bclass\\b", Pattern.CASE_INSENSITIVE);

    private static final Logger logger = LoggerFactory.getLogger(ApexIndexer.class);

    private final SfdxProjects sfdxProjects;
    private final Provider<ApexIndex> apexIndexProvider;

    /**
     * Takes a Provider, so the ApexIndex, whose constructor creates a temporary database file and
     * can throw IOException, is built only when indexWorkspace first asks for it; being a
     * singleton, it is the same index on every get.
     */
    @Inject
    public ApexIndexer(SfdxProjects sfdxProjects, Provider<ApexIndex> apexIndexProvider) {
        this.sfdxProjects = sfdxProjects;
        this.apexIndexProvider = apexIndexProvider;
    }

    public void indexWorkspace() {
        ApexIndex apexIndex = apexIndexProvider.get();
        Nd nd = apexIndex.getNd();
        // Every node below is created while this lock is held, and the finally block releases it.
        nd.acquireWriteLock(null);
        try {
            sfdxProjects.getClassFiles().forEach((namespace, uris) -> {
                // A null namespace becomes empty, so the class keeps its bare file name; namespace
                // acme and AccountService.cls give acme.AccountService.
                String ns = Strings.nullToEmpty(namespace);
                for (URI uri : uris) {
                    String apexName = ns.isEmpty() ? baseName(uri) : ns + "." + baseName(uri);
                    // The test methods found in the file are attached to the type that addType has
                    // just created.
                    addTestMethods(nd, addType(apexIndex, apexName, ns, uri, false), uri);
                }
            });
            // An SObject's file name already holds its namespace prefix, as in MyNs__Obj__c.
            sfdxProjects.getSObjects(sfdxProjects.getSObjectsDir()).values().forEach(uris -> uris.forEach(
                    uri -> addType(apexIndex, baseName(uri), SfdxProjects.getNamespaceForSObject(uri.getPath()), uri, true)));
        } finally {
            // Runs on every exit, so a project read that throws doesn't leave the index locked.
            nd.releaseWriteLock();
        }
    }

    /**
     * Drops the directories and the last extension, so .../classes/AccountService.cls gives
     * AccountService; Paths.get needs a URI with a file-system provider, such as file:.
     */
    private static String baseName(URI uri) {
        return com.google.common.io.Files.getNameWithoutExtension(Paths.get(uri).getFileName().toString());
    }

    private static ApexType addType(ApexIndex apexIndex, String apexName, String namespace, URI uri, boolean sObject) {
        Nd nd = apexIndex.getNd();
        // Looks the name up without regard to case, so a second file named accountservice joins
        // the types under the existing id instead of adding a second search key.
        ApexTypeId typeId = apexIndex.findExactTypeId(apexName);
        if (typeId == null) {
            typeId = new ApexTypeId(nd, apexName);
        }
        // The new resource file owns the type, and linking typeId adds the type to that id's list.
        return new ApexType(nd, new ApexResourceFile(nd, uri.toString()), typeId, namespace, sObject);
    }

    /**
     * Methods declared with @isTest, on their own line or an earlier one, or with the testMethod
     * modifier. An @isTest that a class declaration follows is the class's.
     */
    private static void addTestMethods(Nd nd, ApexType apexType, URI uri) {
        List<String> lines;
        // An unreadable file is logged and skipped, and its type stays in the index with no test
        // methods.
        try {
            lines = Files.readAllLines(Paths.get(uri));
        } catch (IOException ioe) {
            logger.error("Failed to retrieve contents of {}", uri, ioe);
            return;
        }
        // Carries an @isTest seen on this line or an earlier one until a declaration or a class
        // line uses it up.
        boolean annotated = false;
        for (int line = 0; line < lines.size(); line++) {
            String text = lines.get(line);
            // The |= keeps the flag set across lines in between, such as other annotations or
            // blank lines.
            annotated |= IS_TEST.matcher(text).find();
            Matcher declaration = DECLARATION.matcher(text);
            // For "    static testMethod void deletesAccount() {", group 1 is "static testMethod
            // void " and group 2 is deletesAccount, which starts at column 27 (4 spaces plus 23).
            if (declaration.find()) {
                if (annotated || TEST_METHOD.matcher(declaration.group(1)).find()) {
                    // Both line and start(2) are 0-based: the index into the file's lines and the
                    // character offset of the name.
                    new ApexTestMethod(nd, apexType, declaration.group(2), line, declaration.start(2));
                }
                // Every declaration clears the flag, test or not, so one @isTest marks one method
                // only.
                annotated = false;
            } else if (CLASS.matcher(text).find()) {
                // A class line clears it as well, so the @isTest above "private class
                // AccountServiceTest" is not passed on to the class's first method.
                annotated = false;
            }
        }
    }
}
