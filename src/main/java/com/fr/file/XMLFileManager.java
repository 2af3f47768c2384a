package com.fr.file;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;

import java.io.InputStream;

/**
 * A manager kept in one XML file of the environment.
 */
public abstract class XMLFileManager implements XMLReadable {
    public abstract String fileName();

    public abstract void writeXML(XMLPrintWriter writer);

    /**
     * Reads fileName() from the environment; nothing is read without an environment or a file.
     */
    public void readXMLFile() {
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env == null) {
            return;
        }
        try {
            InputStream in = env.readResource(fileName());
            if (in != null) {
                try {
                    XMLTools.readInputStreamXML(this, in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
