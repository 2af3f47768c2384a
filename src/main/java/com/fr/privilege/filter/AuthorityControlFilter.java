/*
 * Maps role names to their allocations; each role is stored as a Role element whose children are
 * that role's DS entries, written in the order the roles were first added.
 */
package com.fr.privilege.filter;

import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * Each role's authority allocation, by role name.
 */
public class AuthorityControlFilter implements XMLReadable {
    /**
     * Package-private so that AuthorityRoleDAOManager can look up and add roles directly.
     */
    ListMap roleAllocations = new ListMap();

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Role".equals(reader.getTagName())) {
            AuthorityAllocation allocation = new AuthorityAllocation();
            reader.readXMLObject(allocation);
            // A role read again replaces its earlier allocation but keeps its place in write
            // order.
            roleAllocations.put(reader.getAttrAsString("name", null), allocation);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        Iterator it = roleAllocations.keySet().iterator();
        while (it.hasNext()) {
            String role = (String) it.next();
            writer.startTAG("Role").attr("name", role);
            ((AuthorityAllocation) roleAllocations.get(role)).writeXML(writer);
            writer.end();
        }
    }
}
