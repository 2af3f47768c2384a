package com.fr.privilege.allocation;

import java.util.HashSet;

public class Allocation {
    private HashSet dsPrivilege = new HashSet();

    /**
     * The names of the connections the role may use.
     */
    public HashSet getDSPrivilege() {
        return dsPrivilege;
    }
}
