package com.fentalin.core.realm.role;

import com.fentalin.core.resource.Resource;

import java.util.Set;

/**
 * A set of roles that is itself a Resource, with lookups by any-of and by role name.
 */
public interface Roles<T extends Role> extends Set<T>, Resource {
    /**
     * Checks whether any of the given roles is part of this role set.
     * 
     * @param roles
     *            roles to look for
     * @return true if at least one of the given roles is contained
     */
    public boolean containsAny(Set<T> roles);

    /**
     * Checks whether a role with the given name is part of this role set.
     * 
     * @param role
     *            name of the role to look for
     * @return true if the role is contained
     */
    public boolean contains(String role);
}
