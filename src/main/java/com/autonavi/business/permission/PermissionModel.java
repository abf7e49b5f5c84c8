package com.autonavi.business.permission;

import java.util.List;

/**
 * A permission the app asks for, the text that explains why, and an optional permission that is
 * asked for together with it (e.g. fine location with coarse location).
 */
public class PermissionModel {
    public String permission;
    public String explain;
    /**
     * Null when the permission is asked for alone.
     */
    public String relatedPermission;

    public PermissionModel(String permission, String explain) {
        this(permission, explain, null);
    }

    public PermissionModel(String permission, String explain, String relatedPermission) {
        this.permission = permission;
        this.explain = explain;
        this.relatedPermission = relatedPermission;
    }

    /**
     * Returns the first model for the permission, or null when the list is null or has none.
     */
    public static PermissionModel findByPermission(List<PermissionModel> list, String permission) {
        if (list == null || permission == null) {
            return null;
        }
        for (PermissionModel model : list) {
            // Matches on permission only, never on relatedPermission. Among duplicates the first
            // wins.
            if (permission.equals(model.permission)) {
                return model;
            }
        }
        return null;
    }
}
