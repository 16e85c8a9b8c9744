/*
 * Lists the test methods recorded in the ApexIndex, reading under the index's read lock and
 * converting each into a TestMethod carrying the method name, the defining type's Apex name and a
 * location built from the defining file's filename parsed as a URI. The work runs synchronously on
 * the caller's thread and is handed back as an already completed future. Because the stream is
 * fully collected before addAll, any exception during conversion is logged and leaves the list
 * empty instead of partly filled.
 */
package apex.jorje.lsp.impl.tests;

import apex.jorje.lsp.api.tests.TestService;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.utils.Locations;

import com.google.common.collect.Lists;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.internal.core.nd.IReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class StandardTestService implements TestService {
    private static final Logger logger = LoggerFactory.getLogger(StandardTestService.class);

    private final Provider<ApexIndex> apexIndexProvider;

    @Inject
    public StandardTestService(Provider<ApexIndex> apexIndexProvider) {
        this.apexIndexProvider = apexIndexProvider;
    }

    @Override
    public CompletableFuture<List<TestMethod>> getTestMethods() {
        ApexIndex apexIndex = apexIndexProvider.get();
        List<TestMethod> result = Lists.newArrayList();
        try (IReader ignore = apexIndex.getNd().acquireReadLock()) {
            result.addAll(
                    apexIndex.getTestMethods()
                            .stream()
                            .map(m -> {
                                // The stored filename must be a valid URI string; URI.create
                                // throws IllegalArgumentException otherwise, which the catch below
                                // logs.
                                URI uri = URI.create(m.getDefiningType().getFile().getFilename().getString());
                                return new TestMethod(
                                        m.getMethodName().getString(),
                                        m.getDefiningType().getTypeId().getApexName().getString(),
                                        Locations.from(uri, m.getLocation())
                                );
                            })
                            .collect(Collectors.toList())
            );
        } catch (Exception e) {
            logger.error("Error trying to get test method info", e);
        }

        // Returned even after a failure, so callers get an empty list rather than an exceptionally
        // completed future.
        return CompletableFuture.completedFuture(result);
    }
}
