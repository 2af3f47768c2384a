/*
 * Table data from one SQL query on a named connection, read from and written to Database and Query
 * child elements.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * The plain table data: a connection's name and the SQL query, kept as given.
 */
public class DBTableData extends TableData {
    private String database;
    private String query;

    public DBTableData() {
    }

    public DBTableData(String database, String query) {
        this.database = database;
        this.query = query;
    }

    /**
     * Each recognised child sets its field; other tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Database".equals(reader.getTagName())) {
                database = reader.getElementValue();
            } else if ("Query".equals(reader.getTagName())) {
                query = reader.getElementValue();
            }
        }
    }

    /**
     * A null field writes no element, so reading the output back leaves that field null.
     */
    public void writeXML(XMLPrintWriter writer) {
        DataCoreXmlUtils.writeText(writer, "Database", database);
        DataCoreXmlUtils.writeText(writer, "Query", query);
    }

    /**
     * Two instances are equal when both database and query match, with null equal only to null;
     * hashCode uses the same pair.
     */
    public boolean equals(Object o) {
        return o instanceof DBTableData && ComparatorUtils.equals(database, ((DBTableData) o).database)
                && ComparatorUtils.equals(query, ((DBTableData) o).query);
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{database, query});
    }
}
