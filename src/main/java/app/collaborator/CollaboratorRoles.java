/*
 * Static helpers that read a collaborator's role string and a list type tag to pick a row label
 * and decide whether the row offers actions. An empty role marks someone not yet added, and the
 * "type_upper" tag turns actions off entirely.
 */
package app.collaborator;

import android.text.TextUtils;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;

import app.util.StringUtils;

public class CollaboratorRoles {
    public static String getDisplayDescription(Collaborator collaborator) {
        return StringUtils.isEmpty(collaborator.role) ? "添加" : collaborator.describe;
    }

    public static boolean isRoleEmpty(Collaborator collaborator) {
        return StringUtils.isEmpty(collaborator.role);
    }

    /**
     * Example: role "editor" with "type_recent" gives false, and with "type_peer" gives true. Any
     * other role gives true only when its control list is non-null and non-empty.
     */
    public static boolean hasControls(Collaborator collaborator, String type) {
        if (TextUtils.equals(type, "type_upper")) {
            return false;
        }
        String role = collaborator.role;
        return (isAdminRole(role) || "editor".equals(role)) ? (!"type_recent".equals(type) && !"type_share_space".equals(type)) : collaborator.control != null && !collaborator.control.isEmpty();
    }
    public static boolean isAdminRole(String role) {
        if (StringUtils.isEmpty(role)) {
            return false;
        }
        role.hashCode();
        return role.equals("admin") || role.equals("owner");
    }
    public static boolean isUpperType(String type) {
        return "type_upper".equals(type);
    }

    public static boolean isUpperOrEmptyRole(String type,Collaborator collaborator) {
        return TextUtils.equals(type, "type_upper") || StringUtils.isEmpty(collaborator.role);
    }
}
