/*
 * Command-line driver that points a fresh injector at a workspace folder, indexes it, and prints
 * what each service finds, most of it as pretty-printed JSON. The first argument is the folder.
 * Each further argument is looked up both as a type and as an SObject, and the aggregate result
 * type is printed last.
 */
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.impl.index.ApexIndexer;
import apex.jorje.lsp.impl.symbols.ApexSymbolProvider;
import apex.jorje.lsp.impl.tests.StandardTestService;
import apex.jorje.lsp.impl.utils.SfdxProjects;
import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Runs every job once on a workspace folder: Example FOLDER NAME…
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // No modules are passed, so every class comes from its @ImplementedBy or @Singleton
        // annotation and its injectable constructor.
        Injector injector = Guice.createInjector();
        // Set before indexing, because indexing reads the workspace that ServerSetup names.
        injector.getInstance(ServerSetup.class).setRootPath(Paths.get(args[0]).toAbsolutePath().toString());
        injector.getInstance(ApexIndexer.class).indexWorkspace();

        SfdxProjects sfdxProjects = injector.getInstance(SfdxProjects.class);
        System.out.println("project: " + gson.toJson(sfdxProjects.constructSfdxProject().orElse(null)));
        System.out.println("sfdx files: " + sfdxProjects.getSfdxFiles());
        System.out.println("class files: " + sfdxProjects.getClassFiles());
        System.out.println("sobjects: " + sfdxProjects.getSObjects(sfdxProjects.getSObjectsDir()));

        // The call to get() blocks until the future of test methods completes.
        System.out.println("test methods: " + gson.toJson(injector.getInstance(StandardTestService.class).getTestMethods().get()));

        ApexSymbolProvider symbols = injector.getInstance(ApexSymbolProvider.class);
        ApexCompilerService compiler = injector.getInstance(ApexCompilerService.class);
        // Skips args[0], the folder; with only one argument, the loop doesn't run.
        for (String name : Arrays.copyOfRange(args, 1, args.length)) {
            // Passes null as the referencing type, so no referencing type's namespace is given.
            System.out.println("find " + name + ": " + gson.toJson(symbols.find(compiler.getSymbolResolver(), null, name)));
            System.out.println("sobject " + name + ": " + gson.toJson(symbols.getSObjectType(null, name)));
        }
        System.out.println("aggregate result: " + gson.toJson(symbols.getAggregateResultType(null)));
    }
}
