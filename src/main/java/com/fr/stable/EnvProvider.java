package com.fr.stable;

import com.fr.file.XMLFileManager;

import java.io.InputStream;

/**
 * Where an environment's resource files are kept.
 */
public interface EnvProvider {
    /**
     * The resource's content, or null when there is no such file.
     */
    InputStream readResource(String fileName) throws Exception;

    void writeResource(XMLFileManager manager) throws Exception;

    void removeNoPrivilegeConnection();
}
