/*
 * Checks how DatasourceManager loads and saves datasource.xml per environment. Entries keep file
 * order, a save reproduces the file exactly, and bad entries are skipped. Renames keep position,
 * and table-data and procedure lookups fall back as shown. Each test points GeneralContext at a
 * temporary folder through Envs before calling getInstance.
 */
package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.env.LocalEnv;
import com.fr.general.GeneralContext;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.fr.file.Envs.names;
import static org.junit.Assert.*;

public class DatasourceManagerTest {
    @Test
    public void loadsEachKindInFileOrder() throws Exception {
        DatasourceManager manager = Envs.useSample();
        assertEquals(Arrays.asList("sales", "crm"), names(manager.getConnectionNameIterator()));
        assertEquals(Arrays.asList("orders", "customers"), names(manager.getTableDataNameIterator()));
        assertEquals(Arrays.asList("adhoc_orders"), names(manager.getADHOCNameIterator()));
        assertEquals(Arrays.asList("monthly"), manager.getProcedureNames());
        // Compared by value with a connection built from the sample's four fields.
        assertEquals(new Connection("org.postgresql.Driver", "jdbc:postgresql://localhost/sales", "report", "secret"), manager.getConnection("sales"));
        assertEquals(new DBTableData("sales", "select * from orders where total > ?"), manager.getTableData("orders"));
    }

    @Test
    public void savesInTheFileFormatAndReadsBackEqual() throws Exception {
        DatasourceManager saved = Envs.useSample();
        File folder = Envs.folder();
        GeneralContext.setEnvProvider(new LocalEnv(folder.getPath(), null));
        // The manager read from the sample is written into an empty folder through the new
        // environment's provider.
        GeneralContext.getEnvProvider().writeResource(saved);
        // what was read from the sample is written back as the sample, every field included
        assertEquals(Envs.read(new File(getClass().getResource("/env").toURI()), "datasource.xml"), Envs.read(folder, "datasource.xml"));

        // getInstance after the provider change gives a new instance read from the written file.
        DatasourceManager read = DatasourceManager.getInstance();
        assertNotSame(saved, read);
        for (String name : new String[]{"sales", "crm"}) {
            assertEquals(saved.getConnection(name), read.getConnection(name));
        }
        assertEquals(saved.getTableData("customers"), read.getTableData("customers"));
        assertEquals(saved.getADHOC("adhoc_orders"), read.getADHOC("adhoc_orders"));
    }

    @Test
    public void anotherEnvironmentGivesItsOwnContent() throws Exception {
        assertTrue(Envs.useSample().getConnectionNameIterator().hasNext());
        // An empty folder has no datasource.xml, and the manager read from it has no connections,
        // table data or procedures.
        DatasourceManager empty = Envs.use(Envs.folder(), null);
        assertFalse(empty.getConnectionNameIterator().hasNext());
        assertFalse(empty.getTableDataNameIterator().hasNext());
        assertTrue(empty.getProcedureNames().isEmpty());
    }

    @Test
    public void entriesWithoutNameOrKnownClassAreSkipped() throws Exception {
        File folder = Envs.folder();
        // The connection has no name attribute and table data a names a class that can't be
        // loaded, so both are dropped. Table data b has a loadable class and stays, though it has
        // no content.
        Files.write(new File(folder, "datasource.xml").toPath(), ("<DatasourceManager><ConnectionMap><Connection><URL>u</URL></Connection></ConnectionMap><TableDataMap>"
                + "<TableData name=\"a\" class=\"no.SuchTableData\"/><TableData name=\"b\" class=\"com.fr.data.impl.DBTableData\"/></TableDataMap></DatasourceManager>").getBytes());
        DatasourceManager manager = Envs.use(folder, null);
        assertFalse(manager.getConnectionNameIterator().hasNext());
        assertEquals(Arrays.asList("b"), names(manager.getTableDataNameIterator()));
    }

    @Test
    public void renameKeepsThePlaceAndRefusesATakenName() throws Exception {
        DatasourceManager manager = Envs.useSample();
        // A rename keeps the entry's position and removes the old name.
        assertTrue(manager.renameConnection("sales", "sales2"));
        assertEquals(Arrays.asList("sales2", "crm"), names(manager.getConnectionNameIterator()));
        assertNull(manager.getConnection("sales"));
        // Renaming onto a taken name returns false and changes nothing, for connections and table
        // data alike.
        assertFalse(manager.renameConnection("crm", "sales2"));
        assertFalse(manager.renameTableData("orders", "customers"));
        assertEquals(Arrays.asList("sales2", "crm"), names(manager.getConnectionNameIterator()));
        // Putting null under a name removes that entry.
        manager.putConnection("crm", null);
        assertEquals(Arrays.asList("sales2"), names(manager.getConnectionNameIterator()));
    }

    @Test
    public void tableDataReadsGiveCopiesAndFallBackToProcedures() throws Exception {
        DatasourceManager manager = Envs.useSample();
        // isEmptyTableData returns the stored object itself, getTableData an equal copy.
        TableData stored = manager.isEmptyTableData("orders");
        assertSame(stored, manager.isEmptyTableData("orders"));
        assertEquals(stored, manager.getTableData("orders"));
        assertNotSame(stored, manager.getTableData("orders"));
        // summary is not a table data but a result name of procedure monthly, so the lookup falls
        // back to a copy of that procedure. Clearing the copy's result names leaves the stored
        // procedure intact.
        StoreProcedure viaResult = (StoreProcedure) manager.getTableData("summary");
        assertEquals(Arrays.asList("summary"), viaResult.getResultNames());
        viaResult.getResultNames().clear();
        assertEquals(Arrays.asList("summary"), manager.getProcedure("monthly").getResultNames());
        assertNull(manager.getTableData("nothing"));
    }

    @Test
    public void proceduresAreFoundByNameParameterOrResult() throws Exception {
        DatasourceManager manager = Envs.useSample();
        // The same procedure is found by its own name, its parameter's name month and its result
        // name summary.
        for (String name : new String[]{"monthly", "month", "summary"}) {
            assertEquals("month", manager.getProcedureByName(name).getParameters()[0].getName());
        }
        // An unknown name gives null.
        assertNull(manager.getProcedureByName("yearly"));
    }
}
