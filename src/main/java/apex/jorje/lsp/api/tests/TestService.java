package apex.jorje.lsp.api.tests;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.Location;

public interface TestService {
    /**
     * The future completes with one entry a test method, each located at its method's name.
     */
    CompletableFuture<List<TestMethod>> getTestMethods();

    /** A test method as a client reads it in JSON: its name, its class's name and the place of its name. */
    record TestMethod(String methodName, String className, Location location) {
    }
}
