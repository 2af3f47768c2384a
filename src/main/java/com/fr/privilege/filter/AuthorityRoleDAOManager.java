package com.fr.privilege.filter;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;

public class AuthorityRoleDAOManager {
    /**
     * The privilege manager's filter; null when none is configured, unless create.
     */
    public static AuthorityControlFilter getAuthControlFilter(boolean create) {
        PrivilegeManager manager = PrivilegeManager.getInstance();
        if (manager.getAuthorityControlFilter() == null && create) {
            manager.setAuthorityControlFilter(new AuthorityControlFilter());
        }
        return manager.getAuthorityControlFilter();
    }

    /**
     * The role's allocation; a role without one gets a new, empty one.
     */
    public static AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter filter, String role) {
        AuthorityAllocation allocation = (AuthorityAllocation) filter.roleAllocations.get(role);
        if (allocation == null) {
            allocation = new AuthorityAllocation();
            filter.roleAllocations.put(role, allocation);
        }
        return allocation;
    }
}
