/*
 * Checks how DatasourceManager records edits that several users make on backup copies of one
 * shared manager. It covers the merged total table that flags conflicting edits, resolving those
 * conflicts by renaming, applying an upload only for a user with recorded changes, and restoring
 * one kind of entry from a backup. Every test works on a fresh temporary copy of the sample
 * datasource.xml.
 */
package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.general.Inter;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import static com.fr.file.Envs.names;
import static org.junit.Assert.*;

public class ChangeTrackingTest {
    private File folder;
    private DatasourceManager shared;

    @Before
    public void setUp() throws Exception {
        folder = Envs.folder("datasource.xml");
        shared = Envs.use(folder, null);
        // Clears the shared manager's change records so no test sees modifications left by
        // another.
        shared.clearModifiedTable();
        shared.getTableDataModifyDetails().clear();
        shared.getConnectionModifyDetails().clear();
    }

    /**
     * Arguments alternate name and code, so codes("x", -1, "orders", 2) gives {x=-1, orders=2}; an
     * odd count of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static HashMap codes(Object... nameCodePairs) {
        HashMap map = new HashMap();
        for (int i = 0; i < nameCodePairs.length; i += 2) {
            map.put(nameCodePairs[i], nameCodePairs[i + 1]);
        }
        return map;
    }

    @Test
    public void secondEditorOfTableDataGetsWarnedAndResolves() {
        // Backups are separate copies: edits on them reach shared only through the update and
        // upload calls.
        DatasourceManager first = shared.getBackUpManager();
        DatasourceManager second = shared.getBackUpManager();
        first.putTableData("x", new DBTableData("sales", "select 1"));
        first.putTableData("orders", new DBTableData("sales", "select 2"));
        first.removeTableData("customers");
        // Against the sample, x is new (-1), orders exists and changed (2) and customers was
        // removed (1).
        assertEquals(codes("x", -1, "orders", 2, "customers", 1), first.checkTableDataModifyTable(shared, "first").getModifiedMap());
        shared.updateSelfTableDataTotalModifiedTable(first.getTableDataLocalModifyTable(), "first");
        // One user's changes alone raise no warning.
        assertTrue(shared.getTableDataTotalModifiedTable().getWaringMap().isEmpty());

        DBTableData secondX = new DBTableData("crm", "select 3");
        DBTableData secondOrders = new DBTableData("sales", "select 4");
        second.putTableData("x", secondX);
        second.putTableData("orders", secondOrders);
        second.putTableData("customers", new DBTableData("crm", "select 5"));
        // The second user touches the same three names, so all three are flagged: both added x
        // (0), both changed orders (2), and customers was removed by the first but set again by
        // the second (1).
        shared.updateSelfTableDataTotalModifiedTable(second.checkTableDataModifyTable(shared, "second"), "second");
        ModifiedTable total = shared.getTableDataTotalModifiedTable();
        assertEquals(codes("x", 0, "orders", 2, "customers", 1), total.getWaringMap());

        // Resolving keeps second's new x under a generated name and keeps second's version of
        // orders. It also drops customers from the total table and from shared's details.
        second.doWithTableDataConfilct(total);
        String renamed = Inter.getLocText("Please_Rename") + "1!";
        assertSame(secondX, second.isEmptyTableData(renamed));
        // The expected value is the renamed entry's position in the table-data name order.
        assertEquals(names(second.getTableDataNameIterator()).indexOf(renamed), second.isTableDataMapContainsRename());
        assertSame(secondOrders, second.isEmptyTableData("orders"));
        assertFalse(total.getModifiedMap().containsKey("customers"));
        assertFalse(shared.getTableDataModifyDetails().containsKey("customers"));
    }

    @Test
    public void secondEditorOfConnectionsGetsWarnedAndResolves() {
        DatasourceManager first = shared.getBackUpManager();
        DatasourceManager second = shared.getBackUpManager();
        first.putConnection("x", new Connection("d", "u1", null, null));
        first.removeConnection("crm");
        // Here the first user's check result is merged directly, where the table-data test merged
        // its local table.
        shared.updateSelfConnectionTotalModifiedTable(first.checkConnectionModifyTable(shared, "first"), "first");

        Connection secondX = new Connection("d", "u2", null, null);
        second.putConnection("x", secondX);
        second.putConnection("crm", new Connection("d", "u3", null, null));
        shared.updateSelfConnectionTotalModifiedTable(second.checkConnectionModifyTable(shared, "second"), "second");
        ModifiedTable total = shared.getConnectionTotalModifiedtables();
        // Both added x (0); crm was removed by the first and set again by the second (1).
        assertEquals(codes("x", 0, "crm", 1), total.getWaringMap());

        second.doWithConnectionConflict(total);
        assertEquals(3, second.isConnectionMapContainsRename());
        // The renamed connection is the same object second put under x.
        assertSame(secondX, second.getConnection(Inter.getLocText("Please_Rename") + "1!"));
        assertFalse(total.getModifiedMap().containsKey("crm"));
    }

    @Test
    public void uploadAppliesTheRecordedChanges() throws Exception {
        DatasourceManager edited = shared.getBackUpManager();
        DBTableData changed = new DBTableData("sales", "select 2");
        edited.putTableData("x", new DBTableData("sales", "select 1"));
        edited.putTableData("orders", changed);
        edited.removeTableData("customers");
        edited.removeADHOC("adhoc_orders");
        edited.putConnection("ignored", new Connection());

        // User nobody has no recorded operation, and the upload leaves shared as it was.
        DatasourceManager.readInputStream(Envs.upload(edited), "nobody");
        assertEquals(Arrays.asList("orders", "customers"), names(shared.getTableDataNameIterator()));
        assertEquals(Arrays.asList("adhoc_orders"), names(shared.getADHOCNameIterator()));

        // Bob is registered for table data and his changes are accepted before his upload, which
        // then applies them.
        shared.updateUserRelatedOperationMap("bob", DatasourceManager.TABLEDATA);
        shared.acceptTableDataOnceModifyTable(edited.checkTableDataModifyTable(shared, "bob"), "bob");
        DatasourceManager.readInputStream(Envs.upload(edited), "bob");
        // Checked in memory and after rereading the folder, so the upload was also saved to
        // datasource.xml. The connection edit is not applied, with bob registered for table data
        // only.
        for (DatasourceManager manager : new DatasourceManager[]{shared, Envs.use(folder, null)}) {
            assertEquals(new HashSet(Arrays.asList("orders", "x")), new HashSet(names(manager.getTableDataNameIterator())));
            assertEquals(changed, manager.getTableData("orders"));
            assertFalse(manager.getADHOCNameIterator().hasNext());
            assertNull(manager.getConnection("ignored"));
        }
    }

    @Test
    public void synchronizingBringsBackTheStoredKindOnly() {
        DatasourceManager backup = shared.getBackUpManager();
        shared.putConnection("tmp", new Connection());
        shared.putTableData("tmp", new DBTableData());
        backup.removeConnection("sales");
        // Syncing connections leaves both managers with the file's sales and crm in order: shared
        // loses tmp and backup gets sales back. Shared's tmp table data stays until the table-data
        // sync.
        shared.synchronizedWithServer(backup, DatasourceManager.CONNECTION);
        assertEquals(Arrays.asList("sales", "crm"), names(shared.getConnectionNameIterator()));
        assertEquals(Arrays.asList("sales", "crm"), names(backup.getConnectionNameIterator()));
        assertNotNull(shared.isEmptyTableData("tmp"));
        shared.synchronizedWithServer(backup, DatasourceManager.TABLEDATA);
        assertNull(shared.isEmptyTableData("tmp"));
    }
}
