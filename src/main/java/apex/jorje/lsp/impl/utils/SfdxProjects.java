package apex.jorje.lsp.impl.utils;

import apex.jorje.lsp.impl.index.ApexIndexer;
import apex.jorje.lsp.impl.index.SfdxProject;
import apex.jorje.lsp.impl.index.SfdxProjectPOJO;
import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities dealing with {@link SfdxProject}.
 * These functions return information specific to Salesforce DX projects.
 */
@Singleton
public class SfdxProjects {
    private static final String NAMESPACE_FILE = "installed-package.json";

    private static final Logger logger = LoggerFactory.getLogger(SfdxProjects.class);

    private final Provider<ServerSetup> serverSetupProvider;

    @Inject
    public SfdxProjects(Provider<ServerSetup> serverSetupProvider) {
        this.serverSetupProvider = serverSetupProvider;
    }

    /**
     * Reads sfdx-project.json under the root path. The result is empty when the file is missing,
     * unreadable or invalid JSON; the last two are logged.
     */
    public synchronized Optional<SfdxProject> constructSfdxProject() {
        SfdxProject sfdxProject = null;
        Path sfdxProjectFilePath = Paths.get(serverSetupProvider.get().getRootPath(), "sfdx-project.json");
        if (Files.exists(sfdxProjectFilePath)) {
            try {
                sfdxProject = SfdxProject.from(
                        new String(Files.readAllBytes(sfdxProjectFilePath)),
                        serverSetupProvider.get()
                );
            } catch (IOException ioe) {
                logger.error("Failed to retrieve contents of {}", sfdxProjectFilePath, ioe);
            } catch (JsonSyntaxException jse) {
                logger.error("Contents of {} is invalid json", sfdxProjectFilePath, jse);
            }
        }

        return Optional.ofNullable(sfdxProject);
    }

    /**
     * Traverses the files under the directories specified by the `sfdxProject` and
     * returns a map, keyed by namespace, of all the related apex files.
     *
     * @param sfdxProject the project that specifies directories to traverse
     *
     * @return a map of namespace to apexfile
     */
    public synchronized Map<String, Set<URI>> getSfdxFiles(SfdxProject sfdxProject) {
        // Keys are namespaces. Package directories use the project namespace and each installed
        // package uses its own.
        Map<String, Set<URI>> mapApexUris = Maps.newHashMap();
        visitSfdxFiles(sfdxProject, new StandardProjectFileVisitor(mapApexUris));
        return mapApexUris;
    }

    /**
     * Traverses the files under the working project directory and returns a map
     * of all sfdx files. This should be used carefully since it's an
     * expensive operation.
     *
     * @return a map of namespace to apexfile
     */
    public synchronized Map<String, Set<URI>> getSfdxFiles() {
        Map<String, Set<URI>> mapApexUris = Maps.newHashMap();
        // Gives an empty map when no project file can be read.
        constructSfdxProject().ifPresent(project -> visitSfdxFiles(project, new StandardProjectFileVisitor(mapApexUris)));
        return mapApexUris;
    }

    /**
     * Traverses the files under the working project directory and returns a map
     * of all sfdx *.cls files. This should be used carefully since it's an
     * expensive operation.
     *
     * @return a map of namespace to apexfile
     */
    public synchronized Map<String, Set<URI>> getClassFiles() {
        Map<String, Set<URI>> mapApexUris = Maps.newHashMap();
        constructSfdxProject().ifPresent(project -> visitSfdxFiles(project, new ProjectClassFileVisitor(mapApexUris)));
        return mapApexUris;
    }

    /**
     * @param file the file path
     * @param project corresponding to the file
     * @return the namespace of the file or ""
     */
    public String getNamespaceForFile(Path file, SfdxProject project) {
        return getNamespaceForFile(file, project, false);
    }

    /**
     * @param file the file path
     * @param project corresponding to the file
     * @return the namespace of the file or ""
     */
    private String getNamespaceForFile(Path file, SfdxProject project, boolean getSObjectNamespace) {
        // Precedence is package directory, then installed package, then the SObject file name
        // (only when asked). A null namespace becomes "".
        String namespace;
        if (project.isUnderPackageDirectory(file)) {
            namespace = project.namespace;
        } else if (isUnderReferencedPackages(file, project)) {
            namespace = getReferencedPackageNamespace(file, project);
        } else if (getSObjectNamespace && isSObject(file.toString())) {
            namespace = getNamespaceForSObject(file.toString());
        } else {
            namespace = "";
        }

        return (namespace != null) ? namespace : "";
    }

    /**
     * Takes the last "/" segment, lowercased, and only for .cls files. The namespace is the first
     * part when there are at least three "__" parts: "MyNs__Obj__c.cls" gives "myns", while
     * "Obj__c.cls" gives "".
     */
    public static String getNamespaceForSObject(String filePathString) {
        String[] splitPath = filePathString.split("/");
        String namespace = "";
        if (splitPath.length > 0) {
            String className = splitPath[splitPath.length - 1].toLowerCase();
            if (className.endsWith(".cls")) {
            String[] splitName = className.split("__");
            if (splitName.length > 2) {
                namespace = splitName[0];
            }
            }
        }
        return namespace;
    }

    /**
     * Returns the folder holding standard object files.
     *
     * @return Path folder holding standard object files
     */
    public Path getStandardObjectsDir() {
        return getStandardObjectsDir(serverSetupProvider.get().getRootPath());
    }

    /**
     * Returns the folder holding custom object files.
     *
     * @return Path folder holding custom object files
     */
    public Path getCustomObjectsDir() {
        return getCustomObjectsDir(serverSetupProvider.get().getRootPath());
    }

    /**
     * Returns the folder holding sobjects files.
     *
     * @return Path folder holding sobjects files
     */
    public Path getSObjectsDir() {
        return getSObjectsDir(serverSetupProvider.get().getRootPath());
    }

    private Path getStandardObjectsDir(String rootPath) {
        return Paths.get(rootPath, ".sfdx", "tools", "sobjects", "standardObjects");
    }

    private Path getCustomObjectsDir(String rootPath) {
        return Paths.get(rootPath, ".sfdx", "tools", "sobjects", "customObjects");
    }

    private Path getSObjectsDir(String rootPath) {
        return Paths.get(rootPath, ".sfdx", "tools", "sobjects");
    }

    public Path getSfdxProjectPath() {
        return Paths.get(serverSetupProvider.get().getRootPath(), "sfdx-project.json");
    }

    /**
     * Expects an absolute file URI string, not a plain path. A malformed URI is logged and gives
     * false. The match is a substring test against the standard and custom object folders.
     */
    public boolean isSObject(String filePath) {
        try {
            final String filePathString = Paths.get(new URI(filePath)).toString();
            return filePathString.contains(getStandardObjectsDir().toString())
                    || filePathString.contains(getCustomObjectsDir().toString());
        } catch (URISyntaxException e) {
            logger.error("Invalid URI: {}", filePath, e);
        }
        return false;
    }

    /**
     * Traverses the supplied `sfdxProject` and visits apex files.
     *
     * @param visitor visitor that handles the file
     */
    private synchronized void visitSfdxFiles(SfdxProject sfdxProject, ProjectFileVisitor visitor) {
        // Package directories are walked first with the project namespace, then installed packages
        // with each package's own namespace. A walk that fails is logged and the remaining
        // directories are still visited.
        String projectNamespace = sfdxProject.namespace;
        if (sfdxProject.packageDirectories != null) {
            for (SfdxProjectPOJO.PackageDirectoriesPOJO pkg : sfdxProject.packageDirectories) {
                if (pkg.path != null) {
                    Path pkgPath = Paths.get(serverSetupProvider.get().getRootPath(), pkg.path);
                    try {
                        Files.walkFileTree(pkgPath, new PackagesFileVisitor(projectNamespace, visitor));
                    } catch (IOException ioe) {
                        logger.error("Failed to retrieve contents of {}", pkgPath, ioe);
                    }
                }
            }
        }

        // Run the visitor on files inside the installed packages directory AND their related subdirectories
        Path referencedPackagesRoot = getInstalledPackagesFolder(sfdxProject);
        if (Files.exists(referencedPackagesRoot)) {
            File[] installedPackages = new File(referencedPackagesRoot.toString()).listFiles();
            // listFiles gives null when the folder cannot be listed. Returning here is the
            // same as skipping the installed packages, since this is the last step.
            if (installedPackages == null) {
                return;
            }
            for (File installedPackage : installedPackages) {
                // Install package only extracted will be folder(s). If malformed seeing files in that location,
                // skip to the next item.
                if (installedPackage.isDirectory()) {
                    String namespace = getInstalledPackageNamespace(installedPackage.toPath());
                    try {
                        Files.walkFileTree(installedPackage.toPath(), new PackagesFileVisitor(namespace, visitor));
                    } catch (IOException ioe) {
                        logger.error("Failed to retrieve contents of {}", installedPackage, ioe);
                    }
                }
            }
        }
    }

    /**
     * Every matching .cls file under the path goes under the "" namespace key. A missing path
     * gives an empty map.
     */
    public Map<String, Set<URI>> getSObjects(Path SObjectsPath) {
        Map<String, Set<URI>> sobjectUris = Maps.newHashMap();
        if (Files.exists(SObjectsPath)) {
            try {
                Files.walkFileTree(SObjectsPath, new SObjectsFileVisitor(sobjectUris));
            } catch (IOException ioe) {
                logger.error("Failed to retrieve contents of {}", SObjectsPath, ioe);
            }
        }
        return sobjectUris;
    }

    /**
     * Adds the namespace of the tree being walked before handing each file to the visitor.
     * Directories get the default CONTINUE.
     */
    private class PackagesFileVisitor extends SimpleFileVisitor<Path> {
        private final String namespace;
        private final ProjectFileVisitor visitor;

        PackagesFileVisitor(String namespace, ProjectFileVisitor visitor) {
            this.visitor = visitor;
            this.namespace = namespace;
        }
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            return visitor.visitFile(namespace, file, attrs);
        }
    }

    private class StandardProjectFileVisitor implements ProjectFileVisitor {
        final Map<String, Set<URI>> apexUris;

        StandardProjectFileVisitor(Map<String, Set<URI>> apexUris) {
            this.apexUris = apexUris;
        }

        @Override
        public FileVisitResult visitFile(String namespace, Path file, BasicFileAttributes attrs) {
            // Only files accepted by CLS_MATCHER or TRG_MATCHER are kept. The set for a namespace
            // is created on its first file, and duplicate URIs collapse.
            if (ApexIndexer.CLS_MATCHER.matches(file) || ApexIndexer.TRG_MATCHER.matches(file)) {
                URI docUri = file.toUri();
                Set<URI> uris = apexUris.get(namespace);
                if (uris != null) {
                    uris.add(docUri);
                } else {
                    apexUris.put(namespace, Sets.newHashSet(docUri));
                }
            }
            return FileVisitResult.CONTINUE;
        }
    }

    private class ProjectClassFileVisitor implements ProjectFileVisitor {
        final Map<String, Set<URI>> apexUris;

        ProjectClassFileVisitor(Map<String, Set<URI>> apexUris) {
            this.apexUris = apexUris;
        }

        @Override
        public FileVisitResult visitFile(String namespace, Path file, BasicFileAttributes attrs) {
            // Same as StandardProjectFileVisitor except that only CLS_MATCHER files are kept.
            if (ApexIndexer.CLS_MATCHER.matches(file)) {
                URI docUri = file.toUri();
                Set<URI> uris = apexUris.get(namespace);
                if (uris != null) {
                    uris.add(docUri);
                } else {
                    apexUris.put(namespace, Sets.newHashSet(docUri));
                }
            }
            return FileVisitResult.CONTINUE;
        }
    }

    private class SObjectsFileVisitor extends SimpleFileVisitor<Path> {
        private final Map<String, Set<URI>> sobjectUris;

        SObjectsFileVisitor(Map<String, Set<URI>> sobjectUris) {
            this.sobjectUris = sobjectUris;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            if (ApexIndexer.CLS_MATCHER.matches(file)) {
                final String namespace = "";
                URI docUri = file.toUri();
                Set<URI> uris = sobjectUris.get(namespace);
                if (uris != null) {
                    uris.add(docUri);
                } else {
                    sobjectUris.put(namespace, Sets.newHashSet(docUri));
                }
            }
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * Returns true if `file` resides under the working projects Installed Package directories. False, otherwise
     *
     * @param file a path to a file
     * @param project the project associated with the file
     * @return true if `file` resides under the working projects Installed Package directories. False, otherwise
     */
    private boolean isUnderReferencedPackages(Path file, SfdxProject project) {
        Path referencedPackagesRoot = getInstalledPackagesFolder(project);
        // Path.startsWith compares whole name elements, so a sibling such as "installed-packages2"
        // does not match. Both paths must be in the same absolute or relative form.
        return file.startsWith(referencedPackagesRoot);
    }

    /**
     * Reads in the `namespace` from the `installed-package.json` file located in the provided `pkgFolder`.
     *
     * @param pkgFolder a path to a installed package folder (required)
     * @return the namespace of installed package, empty string on failure to read or parse JSON
     */
    private String getInstalledPackageNamespace(Path pkgFolder) {
        // References to a `POJO` are used to enable feeding into `Gson`
        Path pathToNamespaceFile = Paths.get(pkgFolder.toString(), NAMESPACE_FILE);
        // A file with no namespace field yields null rather than "". An empty file, or a read
        // failure, yields "" without logging.
        if (Files.exists(pathToNamespaceFile)) {
            try {
                InstalledPackagePOJO installedPackagePojo = new Gson().fromJson(
                        new String(Files.readAllBytes(pathToNamespaceFile)),
                        InstalledPackagePOJO.class
                );
                return installedPackagePojo == null ? "" : installedPackagePojo.namespace;
            } catch (IOException ioe) {
                return "";
            } catch (JsonSyntaxException jse) {
                logger.error("Contents of {} is invalid json", pathToNamespaceFile, jse);
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Gets the namespace of the package a provided `file` is a part of. It is assumed that `file` does indeed
     * reside under the `.sfdx/tools/installed-packages` folder.
     *
     * @param file path to a file
     * @param proj the proj `file` is associated with.
     * @return returns the namespace of the package that `file` is a part of
     */
    private String getReferencedPackageNamespace(Path file, SfdxProject proj) {
        Path referencedPackagesRoot = getInstalledPackagesFolder(proj);
        // Precondition: file lies under referencedPackagesRoot. For
        // ".../installed-packages/pkgA/classes/X.cls" the relative path is "pkgA/classes/X.cls"
        // and its first element "pkgA" is the package folder.
        Path relativePathToFile = referencedPackagesRoot.relativize(file);

        // The subpath between the "installed-packages" folder and the folder enclosing the file
        Path enclosingPkg = relativePathToFile.subpath(0, 1);
        Path packagePath = Paths.get(referencedPackagesRoot.toString(), enclosingPkg.toString());
        return getInstalledPackageNamespace(packagePath);
    }

    /**
     * Returns the Installed Packages directory where SFDX extracts packages.
     *
     * @param proj the project to derive the installed packages folder from
     * @return the location of the installed packages folder as specified by `proj`
     */
    private Path getInstalledPackagesFolder(SfdxProject proj) {
        return Paths.get(proj.getServerSetup().getRootPath(), ".sfdx", "tools", "installed-packages");
    }

    /**
     * For instantiation using Gson
     */
    private class InstalledPackagePOJO {
        /**
         * Filled by Gson from the "namespace" key in installed-package.json.
         */
        String namespace;
    }

    /**
     * Visits a single file found while walking a package directory.
     *
     * @param namespace of the package
     * @param file a file somewhere inside a package or packages directory
     * @param attrs the attributes of the file
     * @return FileVisitResult the result of continuing the visit
     */
    interface ProjectFileVisitor {
        FileVisitResult visitFile(String namespace, Path file, BasicFileAttributes attrs);
    }
}
