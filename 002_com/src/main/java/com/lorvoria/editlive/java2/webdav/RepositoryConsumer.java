package com.lorvoria.editlive.java2.webdav;

/**
 * Interface that consumers of the WebDavRepositoryLoader implement.
 * The addRepository method is called once for each repository present
 * in the config.
 */

public interface RepositoryConsumer {

    /**
     * Called in config order, once for each repository that has a usable base URL.
     */
    public void addRepository(Repository repository);

}
