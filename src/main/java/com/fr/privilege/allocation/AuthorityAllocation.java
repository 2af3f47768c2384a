/*
 * Reads and writes one role's connection names as DS child elements that carry a name attribute.
 */
package com.fr.privilege.allocation;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * What one role is allowed: its DS entries are the connections it may use.
 */
public class AuthorityAllocation implements XMLReadable {
    private Allocation allocation = new Allocation();

    public Allocation getAllocation() {
        return allocation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DS".equals(reader.getTagName())) {
            // Names go into a set, so repeats collapse; a DS element without a name adds null.
            allocation.getDSPrivilege().add(reader.getAttrAsString("name", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Follows HashSet order, so the written DS order need not match the order in which the
        // names were read.
        Iterator it = allocation.getDSPrivilege().iterator();
        while (it.hasNext()) {
            writer.startTAG("DS").attr("name", (String) it.next()).end();
        }
    }
}
