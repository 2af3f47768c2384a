/*
 * Combines reading from XML with writing to XML and cloning.
 */
package com.fr.stable.xml;

public interface XMLable extends XMLReadable, Cloneable {
    void writeXML(XMLPrintWriter writer);

    Object clone() throws CloneNotSupportedException;
}
