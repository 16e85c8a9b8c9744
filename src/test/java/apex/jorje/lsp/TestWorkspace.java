/*
 * Test helper that builds a new Guice injector on each call, so every test gets its own
 * singletons, including a new index database. Its indexed method also indexes the fixture
 * workspace before returning.
 */
package apex.jorje.lsp;

import apex.jorje.lsp.impl.index.ApexIndexer;
import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Opens a workspace as the program does; ROOT is the sfdx workspace under src/test/resources.
 */
public final class TestWorkspace {
    /**
     * Made absolute against the working directory, so the tests must run from the module's root.
     */
    public static final Path ROOT = Paths.get("src/test/resources/workspace").toAbsolutePath();

    private TestWorkspace() {
    }

    public static Injector open(Path root) {
        Injector injector = Guice.createInjector();
        injector.getInstance(ServerSetup.class).setRootPath(root.toString());
        return injector;
    }

    public static Injector indexed() {
        Injector injector = open(ROOT);
        injector.getInstance(ApexIndexer.class).indexWorkspace();
        return injector;
    }

    public static URI uri(String file) {
        // Resolves a workspace-relative path under ROOT to a file URI, the form the expected
        // locations compare against.
        return ROOT.resolve(file).toUri();
    }
}
