/*
 * Table data for a stored procedure call: the connection name, the call text, its parameters and
 * the names of its result datasets. readXML builds the state up child by child, appending each
 * Parameter and ResultName in document order. writeXML writes them back in that same order after
 * Database and Query, so a write followed by a read keeps the order. Reading appends to the
 * existing state rather than resetting it.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A stored procedure: its connection's name, the call, its parameters and the names of its result datasets.
 */
public class StoreProcedure extends TableData {
    private String database;
    private String query;
    /**
     * Starts empty rather than null, so the loops in readXML and writeXML need no null check.
     */
    private StoreProcedureParameter[] parameters = new StoreProcedureParameter[0];
    private ArrayList resultNames = new ArrayList();

    public StoreProcedure() {
    }

    /**
     * Stores the array and list as given; both must be non-null, because writeXML loops over them.
     */
    public StoreProcedure(String database, String query, StoreProcedureParameter[] parameters, ArrayList resultNames) {
        this.database = database;
        this.query = query;
        this.parameters = parameters;
        this.resultNames = resultNames;
    }

    public StoreProcedureParameter[] getParameters() {
        return parameters;
    }

    public ArrayList getResultNames() {
        return resultNames;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Database".equals(tagName)) {
                database = reader.getElementValue();
            } else if ("Query".equals(tagName)) {
                query = reader.getElementValue();
            } else if ("Parameter".equals(tagName)) {
                StoreProcedureParameter parameter = new StoreProcedureParameter();
                reader.readXMLObject(parameter);
                // Grows the array by one for each Parameter child; for example, three children
                // give lengths 1, 2 and 3, in reading order.
                parameters = Arrays.copyOf(parameters, parameters.length + 1);
                parameters[parameters.length - 1] = parameter;
            } else if ("ResultName".equals(tagName)) {
                // Result names are kept in the order their elements appear.
                resultNames.add(reader.getElementValue());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        DataCoreXmlUtils.writeText(writer, "Database", database);
        DataCoreXmlUtils.writeText(writer, "Query", query);
        for (int i = 0; i < parameters.length; i++) {
            parameters[i].writeXML(writer);
        }
        for (int i = 0; i < resultNames.size(); i++) {
            DataCoreXmlUtils.writeText(writer, "ResultName", (String) resultNames.get(i));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        StoreProcedure cloned = (StoreProcedure) super.clone();
        // The array and list are copied, so changing a clone's parameters or result names leaves
        // the original alone; the parameter objects themselves are shared.
        cloned.parameters = (StoreProcedureParameter[]) parameters.clone();
        cloned.resultNames = (ArrayList) resultNames.clone();
        return cloned;
    }
}
