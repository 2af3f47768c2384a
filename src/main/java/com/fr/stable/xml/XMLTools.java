/*
 * Parses an XML stream with a default DOM builder, then feeds its root element to an XMLReadable.
 */
package com.fr.stable.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;

public class XMLTools {
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        new XMLableReader(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), true).readXMLObject(readable);
    }
}
