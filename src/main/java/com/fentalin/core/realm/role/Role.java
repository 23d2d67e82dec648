/*
 * Marker type for roles, adding no members to Resource.
 */
package com.fentalin.core.realm.role;

import com.fentalin.core.resource.Resource;

public interface Role extends Resource {
}
