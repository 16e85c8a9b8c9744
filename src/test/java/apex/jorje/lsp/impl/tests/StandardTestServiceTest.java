/*
 * Checks that the test service lists the test methods the indexer found in AccountServiceTest.cls,
 * in source order. Each one carries the class's apex name, acme.AccountServiceTest, and the range
 * of its name. The expected list covers both ways of marking a test: the @isTest annotation and
 * the testMethod modifier.
 */
package apex.jorje.lsp.impl.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import apex.jorje.lsp.TestWorkspace;
import apex.jorje.lsp.api.tests.TestService.TestMethod;

import java.util.List;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.junit.jupiter.api.Test;

class StandardTestServiceTest {
    private static final String TEST_CLASS = "force-app/main/default/classes/AccountServiceTest.cls";

    @Test
    void listsTheAnnotatedAndTestMethodMethodsWithThePlaceOfTheirNames() throws Exception {
        List<TestMethod> methods = TestWorkspace.indexed().getInstance(StandardTestService.class).getTestMethods().get();

        assertEquals(List.of(testMethod("createsAccount", 6, 24), testMethod("namesAccount", 11, 16),
                testMethod("deletesAccount", 15, 27)), methods);
    }

    private static TestMethod testMethod(String name, int line, int column) {
        // The expected range ends at the column plus the name's length on the same line, just as
        // ApexTestMethod.getLocation builds it.
        Range range = new Range(new Position(line, column), new Position(line, column + name.length()));
        return new TestMethod(name, "acme.AccountServiceTest", new Location(TestWorkspace.uri(TEST_CLASS).toString(), range));
    }
}
