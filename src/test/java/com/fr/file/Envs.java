/*
 * Builds throwaway environments for the tests. Named sample files are copied into a new temporary
 * folder, which becomes GeneralContext's environment, and the manager read from it is returned.
 * Helpers also list iterator contents, read files as UTF-8 and serialize a manager into a stream
 * shaped like an upload.
 */
package com.fr.file;

import com.fr.env.LocalEnv;
import com.fr.general.GeneralContext;
import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Test environments: temporary folders holding copies of src/test/resources/env files.
 */
class Envs {
    static File folder(String... files) throws Exception {
        File folder = Files.createTempDirectory("env").toFile();
        for (String file : files) {
            // A file missing from /env on the classpath makes the copy fail.
            Files.copy(Envs.class.getResourceAsStream("/env/" + file), new File(folder, file).toPath());
        }
        return folder;
    }

    static DatasourceManager use(File folder, Authentication user) {
        // Set before getInstance so the returned manager belongs to this folder and user.
        GeneralContext.setEnvProvider(new LocalEnv(folder.getPath(), user));
        return DatasourceManager.getInstance();
    }

    static DatasourceManager useSample() throws Exception {
        return use(folder("datasource.xml"), null);
    }

    /**
     * Drains the iterator in its order, so the iterator is used up afterwards.
     */
    static List names(Iterator it) {
        List names = new ArrayList();
        while (it.hasNext()) {
            names.add(it.next());
        }
        return names;
    }

    static String read(File folder, String file) throws Exception {
        return new String(Files.readAllBytes(new File(folder, file).toPath()), "UTF-8");
    }

    static InputStream upload(DatasourceManager manager) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = new XMLPrintWriter(out);
        manager.writeXML(writer);
        writer.close();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
