package com.fentalin.core.realm.role;

import com.springsource.util.common.CollectionUtils;

import java.util.HashSet;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * Impl class of {@link Roles} meant as useful control structure class. It in
 * itself is a Set so your should be able just treat this as a Set and go your
 * merry way.
 */
public class RolesImpl extends HashSet<Role> implements Roles<Role> {
    private static final long serialVersionUID = 1L;

    public RolesImpl() {
        super();
    }

    /**
     * Null is rejected, but an empty string is accepted and leaves the set empty, because addAll
     * skips it.
     */
    public RolesImpl(String commaSeparatedRolesString) {
        this();
        if (commaSeparatedRolesString == null) {
            throw new NullPointerException(
                "you must pass a valid non-zero length comma separated string of role names");
        }
        addAll(commaSeparatedRolesString);
    }

    /**
     * Adds a role for every name in the given comma separated string. Null or
     * empty strings are ignored.
     * 
     * @param commaSeparatedRolesString
     */
    public void addAll(String commaSeparatedRolesString) {
        if (commaSeparatedRolesString != null
            && commaSeparatedRolesString.length() != 0) {
            // Names are not trimmed, so "a, b" yields "a" and " b". Split drops trailing empties,
            // so "a,b," yields two names.
            String[] roleNames = commaSeparatedRolesString.split(",");
            for (String s : roleNames) {
                RoleImpl r = new RoleImpl(s);
                add(r);
            }
        }
    }

    /**
     * Adds a role with the given name. Null or empty names are ignored.
     * 
     * @param role
     */
    public void add(String role) {
        if (role != null && role.length() != 0) {
            add(new RoleImpl(role));
        }

    }

    public String getAllAsCommaDelimitedString() {
        // The order follows HashSet iteration, not the order in which roles were added.
        return StringUtils.collectionToCommaDelimitedString(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fentalin.core.realm.role.Roles#containsAny(java.util.Set)
     */
    public boolean containsAny(Set<Role> roles) {
        // A null or empty argument answers false without consulting this set.
        if (roles == null || roles.size() == 0) {
            return false;
        }
        return CollectionUtils.containsAny(this, roles);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fentalin.core.realm.role.Roles#contains(String)
     */
    public boolean contains(String role) {
        // The lookup relies on the equality of a RoleImpl built from the name.
        RoleImpl r = new RoleImpl(role);
        return contains(r);
    }
}
