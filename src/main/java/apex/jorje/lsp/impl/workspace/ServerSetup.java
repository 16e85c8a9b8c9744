package apex.jorje.lsp.impl.workspace;

import com.google.inject.Singleton;

/**
 * The workspace that the services work on. The caller sets the root path once, as a language
 * server does when a client opens a folder.
 */
@Singleton
public class ServerSetup {
    /**
     * volatile, so a root set on one thread is seen on others. It is null until set.
     */
    private volatile String rootPath;

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
