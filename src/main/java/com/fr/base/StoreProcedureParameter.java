/*
 * A stored procedure parameter, known only by its name, which is kept in the name attribute of a
 * Parameter element.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class StoreProcedureParameter implements XMLable {
    private String name;

    public StoreProcedureParameter() {
    }

    public StoreProcedureParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the start tag's attributes are read; a missing name attribute leaves the name null.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // attr skips a null value, so a parameter without a name is written as a bare Parameter
        // element.
        writer.startTAG("Parameter").attr("name", name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
