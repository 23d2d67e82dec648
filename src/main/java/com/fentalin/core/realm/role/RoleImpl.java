package com.fentalin.core.realm.role;

/**
 * A role named by a string. Equality and hash go by the name, so a RoleImpl built from a name finds
 * the same role in a set; toString gives the name.
 */
public class RoleImpl implements Role {
    private static final long serialVersionUID = 1L;

    private String name;

    public RoleImpl(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoleImpl)) {
            return false;
        }
        String other = ((RoleImpl) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
