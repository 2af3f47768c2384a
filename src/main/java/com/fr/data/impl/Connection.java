/*
 * Holds a JDBC connection's driver, URL, user and password, mapped to Driver, URL, User and
 * Password child elements. Reading fills one field for each recognised child, and writing leaves
 * out null fields. Equality and the hash both use all four fields, so two connections with the
 * same settings are equal.
 */
package com.fr.data.impl;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * A JDBC connection's settings; it only holds them.
 */
public class Connection implements XMLable {
    private String driver;
    private String url;
    private String user;
    private String password;

    public Connection() {
    }

    public Connection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Called for each node while the element is read; unknown tag names are skipped, and a
     * repeated tag keeps its last value.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Driver".equals(tagName)) {
                driver = reader.getElementValue();
            } else if ("URL".equals(tagName)) {
                url = reader.getElementValue();
            } else if ("User".equals(tagName)) {
                user = reader.getElementValue();
            } else if ("Password".equals(tagName)) {
                password = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        DataCoreXmlUtils.writeText(writer, "Driver", driver);
        DataCoreXmlUtils.writeText(writer, "URL", url);
        DataCoreXmlUtils.writeText(writer, "User", user);
        DataCoreXmlUtils.writeText(writer, "Password", password);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Connection)) {
            return false;
        }
        Connection c = (Connection) o;
        return ComparatorUtils.equals(driver, c.driver) && ComparatorUtils.equals(url, c.url)
                && ComparatorUtils.equals(user, c.user) && ComparatorUtils.equals(password, c.password);
    }

    public int hashCode() {
        // Hashes the same four fields that equals compares, nulls included, so equal connections
        // get the same hash.
        return Arrays.hashCode(new Object[]{driver, url, user, password});
    }

    /**
     * A field-by-field copy; all four fields are immutable strings, so the copy shares nothing
     * that can change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
