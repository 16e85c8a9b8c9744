/*
 * Checks SfdxProjects against the shared test workspace at ROOT and, for edge cases, against new
 * workspaces built in a JUnit temporary directory. The shared workspace is expected to hold a
 * project with namespace acme and package directory force-app, one installed package named dep,
 * and generated SObject class files under .sfdx/tools/sobjects. The temp-directory tests write
 * their files before opening a workspace on that directory.
 */
package apex.jorje.lsp.impl.utils;

import static apex.jorje.lsp.TestWorkspace.ROOT;
import static apex.jorje.lsp.TestWorkspace.uri;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.lsp.TestWorkspace;
import apex.jorje.lsp.impl.index.SfdxProject;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SfdxProjectsTest {
    private static final URI SERVICE = uri("force-app/main/default/classes/AccountService.cls");
    private static final URI SERVICE_TEST = uri("force-app/main/default/classes/AccountServiceTest.cls");
    private static final URI HELPER = uri(".sfdx/tools/installed-packages/dep/classes/Helper.cls");

    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so each test gets
     * its own SfdxProjects on the shared workspace.
     */
    private final SfdxProjects sfdxProjects = TestWorkspace.open(ROOT).getInstance(SfdxProjects.class);

    @Test
    void constructSfdxProjectReadsAValidFileOnly(@TempDir Path dir) throws IOException {
        SfdxProject project = sfdxProjects.constructSfdxProject().orElseThrow();
        assertEquals("acme", project.namespace);
        assertEquals("force-app", project.packageDirectories.get(0).path);

        // Both a missing sfdx-project.json and one that does not parse as JSON must give an empty
        // Optional rather than throw.
        SfdxProjects elsewhere = TestWorkspace.open(dir).getInstance(SfdxProjects.class);
        assertTrue(elsewhere.constructSfdxProject().isEmpty());
        Files.writeString(dir.resolve("sfdx-project.json"), "not json {");
        assertTrue(elsewhere.constructSfdxProject().isEmpty());
    }

    @Test
    void sfdxFilesAreClassesAndTriggersByNamespaceAndClassFilesClassesOnly() {
        // Classes and triggers are grouped by namespace: the project's own files under acme and
        // the installed package's under dep, with exactly these two keys.
        Map<String, Set<URI>> sfdxFiles = sfdxProjects.getSfdxFiles();
        assertEquals(
                Set.of(SERVICE, SERVICE_TEST, uri("force-app/main/default/triggers/AccountTrigger.trigger")),
                sfdxFiles.get("acme")
        );
        assertEquals(Set.of(HELPER), sfdxFiles.get("dep"));
        assertEquals(2, sfdxFiles.size());
        // The no-argument form must agree with the form given the project read from disk.
        assertEquals(sfdxFiles, sfdxProjects.getSfdxFiles(sfdxProjects.constructSfdxProject().orElseThrow()));

        // getClassFiles keeps the same namespace keys but drops the trigger.
        assertEquals(Map.of("acme", Set.of(SERVICE, SERVICE_TEST), "dep", Set.of(HELPER)), sfdxProjects.getClassFiles());
    }

    @Test
    void anEmptyInstalledPackageJsonGivesAnEmptyNamespace(@TempDir Path dir) throws IOException {
        // Builds an installed package whose installed-package.json sits beside its classes folder
        // and is empty, next to an sfdx-project.json holding an empty object.
        Path classes = Files.createDirectories(dir.resolve(".sfdx/tools/installed-packages/pkg/classes"));
        Files.writeString(classes.resolveSibling("installed-package.json"), "");
        Files.writeString(classes.resolve("Util.cls"), "public class Util {}");
        Files.writeString(dir.resolve("sfdx-project.json"), "{}");

        SfdxProjects elsewhere = TestWorkspace.open(dir).getInstance(SfdxProjects.class);
        // With no namespace readable from the empty package file, the class is filed under the
        // empty-string key.
        assertEquals(Map.of("", Set.of(classes.resolve("Util.cls").toUri())), elsewhere.getSfdxFiles());
    }

    @Test
    void namespacesComeFromThePackageDirectoryOrTheInstalledPackage() {
        SfdxProject project = sfdxProjects.constructSfdxProject().orElseThrow();
        assertEquals("acme", sfdxProjects.getNamespaceForFile(Paths.get(SERVICE), project));
        assertEquals("dep", sfdxProjects.getNamespaceForFile(Paths.get(HELPER), project));
        // A file in neither a package directory nor an installed package, here the project file
        // itself, gets the empty namespace.
        assertEquals("", sfdxProjects.getNamespaceForFile(ROOT.resolve("sfdx-project.json"), project));

        // MyNs__Obj__c yields its lower-cased prefix myns, while Obj__c, with a single double
        // underscore, yields the empty namespace.
        assertEquals("myns", SfdxProjects.getNamespaceForSObject("/sobjects/MyNs__Obj__c.cls"));
        assertEquals("", SfdxProjects.getNamespaceForSObject("/sobjects/Obj__c.cls"));
    }

    @Test
    void sObjectsAreTheClassFilesUnderTheSObjectsFolder() {
        URI account = uri(".sfdx/tools/sobjects/standardObjects/Account.cls");
        URI invoice = uri(".sfdx/tools/sobjects/customObjects/dep__Invoice__c.cls");
        // Standard and custom SObject classes all land under the empty-string key, even
        // dep__Invoice__c, whose name carries a namespace prefix.
        assertEquals(Map.of("", Set.of(account, invoice)), sfdxProjects.getSObjects(sfdxProjects.getSObjectsDir()));

        // isSObject takes a URI string; a project class outside the sobjects folder is not an
        // SObject.
        assertTrue(sfdxProjects.isSObject(account.toString()));
        assertTrue(sfdxProjects.isSObject(invoice.toString()));
        assertFalse(sfdxProjects.isSObject(SERVICE.toString()));
    }
}
