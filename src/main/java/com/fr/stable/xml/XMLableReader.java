/*
 * Wraps one DOM element for XMLReadable.readXML. readXMLObject walks an element in a fixed order:
 * the readable sees the element itself first, then each child element in document order.
 */
package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands on one element: either on the element itself (attr) or on it as a child of the element being read.
 */
public class XMLableReader {
    private Element element;
    private boolean attr;

    public XMLableReader(Element element, boolean attr) {
        this.element = element;
        this.attr = attr;
    }

    public boolean isAttr() {
        return attr;
    }

    public boolean isChildNode() {
        return !attr;
    }

    public String getTagName() {
        return element.getTagName();
    }

    /**
     * DOM returns an empty string for a missing attribute, so hasAttribute keeps a present empty
     * value empty and gives the default only when the attribute is absent.
     */
    public String getAttrAsString(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    public String getElementValue() {
        return element.getTextContent();
    }

    public void readXMLObject(XMLReadable readable) {
        readable.readXML(new XMLableReader(element, true));
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                readable.readXML(new XMLableReader((Element) node, false));
            }
        }
    }
}
