/*
 * Serves an environment's resource files from a folder on disk, and trims the data source
 * connections to those a user's roles allow. Reading opens the named file in that folder. Writing
 * replaces the file named by a manager with that manager's XML. Pruning checks the privilege
 * settings against the datasource manager's connections.
 */
package com.fr.env;

import com.fr.file.DatasourceManager;
import com.fr.file.XMLFileManager;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.EnvProvider;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An environment whose resource files live in one folder, used by one user (null for all).
 */
public class LocalEnv implements EnvProvider {
    private String folder;
    private Authentication user;

    public LocalEnv(String folder, Authentication user) {
        this.folder = folder;
        this.user = user;
    }

    public InputStream readResource(String fileName) throws Exception {
        File file = new File(folder, fileName);
        // A missing path or a directory gives null, which readers take as no such file; the caller
        // closes the stream.
        return file.isFile() ? new FileInputStream(file) : null;
    }

    public void writeResource(XMLFileManager manager) throws Exception {
        // The manager names its own file, and FileOutputStream replaces any earlier content.
        XMLPrintWriter writer = new XMLPrintWriter(new FileOutputStream(new File(folder, manager.fileName())));
        manager.writeXML(writer);
        writer.close();
    }

    /**
     * Under authority control, drops the connections that none of the user's roles may use.
     */
    public void removeNoPrivilegeConnection() {
        // A null user or no configured authority control filter means no pruning; passing false
        // asks for no filter to be created.
        AuthorityControlFilter filter = user == null ? null : AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (filter == null) {
            return;
        }
        HashSet allowed = new HashSet();
        String[] roles = PrivilegeManager.getRoleFromAuthentication(user);
        for (int i = 0; i < roles.length; i++) {
            // The allowed set is the union of the connection names of every role; a user with no
            // roles allows none, so every connection is removed.
            allowed.addAll(AuthorityRoleDAOManager.getAuthorityAllocation(filter, roles[i]).getAllocation().getDSPrivilege());
        }
        DatasourceManager manager = DatasourceManager.getInstance();
        Iterator it = manager.getConnectionNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (!allowed.contains(name)) {
                manager.removeConnection(name);
            }
        }
    }
}
