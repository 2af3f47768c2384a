/*
 * Reads and writes the data-layer objects as XML. Connections, table data and stored procedures
 * are each wrapped in an element whose name attribute carries the entry's name. Table data also
 * records its class name, so it can be re-created by reflection when read. The data classes call
 * writeText from their own writeXML to write their text children.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.FRLogger;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class DataCoreXmlUtils {
    /**
     * The reader is given a fresh connection, which fills itself through its readXML callback.
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        Connection connection = new Connection();
        reader.readXMLObject(connection);
        return connection;
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
        writeXMLable(writer, "Connection", name, null, connection);
    }

    /**
     * An instance of the entry's class attribute, or null when it can't be made.
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        try {
            // The class attribute must name a TableData subclass with a public no-argument
            // constructor; a missing attribute, unknown class or failed cast is caught, logged,
            // and turned into null.
            TableData tableData = (TableData) Class.forName(reader.getAttrAsString("class", null)).newInstance();
            reader.readXMLObject(tableData);
            return tableData;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
        writeXMLable(writer, "TableData", name, tableData.getClass().getName(), tableData);
    }

    public static void writeXMLStoreProcedure(XMLPrintWriter writer, StoreProcedure procedure, String name) {
        writeXMLable(writer, "StoreProcedure", name, null, procedure);
    }

    /**
     * An element holding the text; a null text writes nothing.
     */
    public static void writeText(XMLPrintWriter writer, String tagName, String text) {
        if (text != null) {
            writer.startTAG(tagName).textNode(text).end();
        }
    }

    private static void writeXMLable(XMLPrintWriter writer, String tagName, String name, String className, XMLable xmlable) {
        // attr leaves out null values, so a null className writes no class attribute, as for
        // connections and stored procedures.
        writer.startTAG(tagName).attr("name", name).attr("class", className);
        xmlable.writeXML(writer);
        writer.end();
    }
}
