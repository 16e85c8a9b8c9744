package apex.jorje.lsp.impl.index;

import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.gson.Gson;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The project read from sfdx-project.json in the workspace that serverSetup names.
 */
public class SfdxProject extends SfdxProjectPOJO {
    /**
     * transient keeps Gson from reading or writing this field; from() sets it after parsing.
     */
    private transient ServerSetup serverSetup;

    /**
     * Parses the contents of sfdx-project.json; invalid JSON throws JsonSyntaxException, and
     * empty contents give null.
     */
    public static SfdxProject from(String json, ServerSetup serverSetup) {
        SfdxProject project = new Gson().fromJson(json, SfdxProject.class);
        // Empty contents parse to null, which then returns without a setup attached.
        if (project != null) {
            project.serverSetup = serverSetup;
        }
        return project;
    }

    public ServerSetup getServerSetup() {
        return serverSetup;
    }

    /**
     * True when the file lies under one of the package directories, resolved against the root path.
     */
    public boolean isUnderPackageDirectory(Path file) {
        // A missing list, or an entry without a path, matches nothing. Each path resolves against
        // the root, and Path.startsWith compares whole name elements, so force-app2/X is not under
        // force-app.
        return packageDirectories != null && packageDirectories.stream()
                .anyMatch(pkg -> pkg.path != null && file.startsWith(Paths.get(serverSetup.getRootPath(), pkg.path)));
    }
}
