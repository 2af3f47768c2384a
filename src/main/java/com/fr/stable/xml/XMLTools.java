package com.fr.stable.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;

public class XMLTools {
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        new XMLableReader(factory.newDocumentBuilder().parse(in).getDocumentElement(), true).readXMLObject(readable);
    }
}
