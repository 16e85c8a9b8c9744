package apex.jorje.lsp.impl.index;

import java.util.List;

/**
 * The JSON shape of sfdx-project.json, filled by Gson.
 */
public class SfdxProjectPOJO {
    /**
     * Null when sfdx-project.json has no such key, since Gson leaves absent fields unset.
     */
    public String namespace;
    public List<PackageDirectoriesPOJO> packageDirectories;

    public static class PackageDirectoriesPOJO {
        public String path;
    }
}
