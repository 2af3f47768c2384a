/*
 * Keeps each user's comma-separated role list and the optional authority control filter, loaded
 * from privilege.xml in the current environment. One instance is built lazily on first use and
 * dropped each time the environment changes, so the next getInstance reads the new environment's
 * file. Users are written back under a PrivilegeManager root in the order they were first read or
 * added.
 */
package com.fr.privilege;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * The users with their roles, and the roles' authority control, kept in privilege.xml.
 */
public class PrivilegeManager extends XMLFileManager {
    private static PrivilegeManager privilegeManager;

    private ListMap userRoles = new ListMap();
    private AuthorityControlFilter authorityControlFilter;

    static {
        // Registered once when the class loads; each environment change clears the cached
        // instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                PrivilegeManager.envChanged();
            }
        });
    }

    private static synchronized void envChanged() {
        privilegeManager = null;
    }

    /**
     * Synchronized with envChanged, so a reset cannot interleave with building and reading;
     * without an environment or a file, the new instance stays empty.
     */
    public static synchronized PrivilegeManager getInstance() {
        if (privilegeManager == null) {
            privilegeManager = new PrivilegeManager();
            privilegeManager.readXMLFile();
        }
        return privilegeManager;
    }

    /**
     * The user's roles; an empty array when there are none.
     */
    public static String[] getRoleFromAuthentication(Authentication authen) {
        String roles = authen == null ? null : (String) getInstance().userRoles.get(authen.getUsername());
        // A null user, an unknown user or an empty roles string gives no roles; for example,
        // admin,sales gives admin and sales, with spaces left untrimmed.
        return roles == null || roles.length() == 0 ? new String[0] : roles.split(",");
    }

    public AuthorityControlFilter getAuthorityControlFilter() {
        return authorityControlFilter;
    }

    public void setAuthorityControlFilter(AuthorityControlFilter filter) {
        this.authorityControlFilter = filter;
    }

    public String fileName() {
        return "privilege.xml";
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("User".equals(reader.getTagName())) {
                // A User element without a roles attribute is stored with an empty string, so it
                // has no roles; a repeated name overwrites the roles but keeps its first position.
                userRoles.put(reader.getAttrAsString("name", null), reader.getAttrAsString("roles", ""));
            } else if ("AuthorityControl".equals(reader.getTagName())) {
                // Each AuthorityControl element replaces any filter read before it.
                authorityControlFilter = new AuthorityControlFilter();
                reader.readXMLObject(authorityControlFilter);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeManager");
        Iterator it = userRoles.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            writer.startTAG("User").attr("name", name).attr("roles", (String) userRoles.get(name)).end();
        }
        if (authorityControlFilter != null) {
            writer.startTAG("AuthorityControl");
            authorityControlFilter.writeXML(writer);
            writer.end();
        }
        writer.end();
    }
}
