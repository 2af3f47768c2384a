/*
 * Checks uploads that pass through user privileges. Alice sees only connection sales; she may add
 * new connections, which join role sales' data-source privileges. An upload naming another role's
 * connection returns that name instead. Without authority control nothing is merged, and an
 * environment user sees only the connections of its roles.
 */
package com.fr.file;

import com.fr.privilege.Authentication;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static com.fr.file.Envs.names;
import static org.junit.Assert.*;

public class PrivilegeTest {
    private static final Authentication ALICE = () -> "alice";

    /**
     * Builds an upload with one connection per given name, in argument order, each with an
     * in-memory H2 URL.
     */
    private static InputStream connections(String... names) {
        StringBuilder xml = new StringBuilder("<DatasourceManager><ConnectionMap>");
        for (String name : names) {
            xml.append("<Connection name=\"").append(name).append("\"><URL>jdbc:h2:mem:").append(name).append("</URL></Connection>");
        }
        return new ByteArrayInputStream(xml.append("</ConnectionMap></DatasourceManager>").toString().getBytes());
    }

    private static String upload(InputStream stream) throws Exception {
        // Every upload here is by alice, with the set {sales} and an empty set as the other
        // arguments. The tests expect an empty result when the upload is taken and a connection's
        // name when it is refused.
        return DatasourceManager.readInputStreamWithPrivilege(stream, new HashSet(Arrays.asList("sales")), new HashSet(), ALICE);
    }

    @Test
    public void uploadAddsTheUsersNewConnectionToItsRole() throws Exception {
        File folder = Envs.folder("datasource.xml", "privilege.xml");
        Envs.use(folder, null);
        assertEquals("", upload(connections("sales", "hr")));

        DatasourceManager read = Envs.use(folder, null);
        // hr is appended after the existing entries, and crm is kept although alice's upload did
        // not include it.
        assertEquals(Arrays.asList("sales", "crm", "hr"), names(read.getConnectionNameIterator()));
        assertTrue(AuthorityRoleDAOManager.getAuthorityAllocation(AuthorityRoleDAOManager.getAuthControlFilter(false), "sales")
                .getAllocation().getDSPrivilege().containsAll(Arrays.asList("sales", "hr")));
    }

    @Test
    public void uploadOfAnotherRolesConnectionReturnsItsName() throws Exception {
        Envs.use(Envs.folder("datasource.xml", "privilege.xml"), null);
        assertEquals("crm", upload(connections("sales", "crm")));
    }

    @Test
    public void withoutAuthorityControlNothingIsMerged() throws Exception {
        File folder = Envs.folder("datasource.xml");
        // This privilege.xml has a user but no authority control.
        Files.write(new File(folder, "privilege.xml").toPath(), "<PrivilegeManager><User name=\"alice\" roles=\"sales\"/></PrivilegeManager>".getBytes());
        Envs.use(folder, null);
        assertEquals("", upload(connections("sales", "hr")));
        assertNull(Envs.use(folder, null).getConnection("hr"));
        // The file was rewritten during the test and now starts with an XML declaration.
        assertTrue(Envs.read(folder, "privilege.xml").startsWith("<?xml"));
    }

    @Test
    public void environmentUserSeesOnlyItsRolesConnections() throws Exception {
        File folder = Envs.folder("datasource.xml", "privilege.xml");
        // The same folder read as alice shows only sales, with no user shows all, and as bob shows
        // none.
        assertEquals(Arrays.asList("sales"), names(Envs.use(folder, ALICE).getConnectionNameIterator()));
        assertEquals(Arrays.asList("sales", "crm"), names(Envs.use(folder, null).getConnectionNameIterator()));
        assertEquals(Arrays.asList(), names(Envs.use(folder, () -> "bob").getConnectionNameIterator()));
    }
}
