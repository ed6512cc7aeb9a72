/*
 * Answers display questions about one collaborator row: whether it is the placeholder add entry
 * (empty role), which label it shows, and whether its control arrow is active for the list type it
 * sits in. Role checks treat "admin" and "owner" as able to invite, and the list type constants
 * come from CollaboratorsFragment.
 */
package com.iflytek.sparkdoc.collaborator;

import android.text.TextUtils;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;

import java.util.List;

public class CollaboratorHelper {
    /**
     * An empty role marks the add entry, so the fixed add label replaces the collaborator's own
     * describe text.
     */
    public static String getDescribe(Collaborator collaborator) {
        if (StringUtils.isEmpty(collaborator.role)) {
            return "添加";
        }
        return collaborator.describe;
    }

    public static boolean isAdd(Collaborator collaborator) {
        return StringUtils.isEmpty(collaborator.role);
    }

    /*
    显示控制箭头
     */
    public static boolean isControlStatusClickable(Collaborator collaborator, String type) {
        // Upper-level lists never allow it. Admin, owner and editor rows are clickable except in
        // recent and share-space lists. Any other role, including empty, needs a non-null,
        // non-empty control list. Example: role "viewer" in a peer list with an empty control list
        // gives false.
        boolean isRightRole = false;
        boolean isControl = true;
        if (TextUtils.equals(type, CollaboratorsFragment.TYPE_UPPER)) {
            return false;
        }

        String role = collaborator.role;
        if (isInviteEnable(role) || "editor".equals(role)) {
            isRightRole = CollaboratorsFragment.TYPE_RECENT.equals(type)
                    || CollaboratorsFragment.TYPE_SHARE_SPACE.equals(type) ? false : true;
        } else {
            isRightRole = true;
            List<Collaborator.Control> controls = collaborator.control;
            isControl = null != controls && !controls.isEmpty();
        }

        return isControl && isRightRole;
    }


    public static boolean removeArrowIcon(String type) {
        return CollaboratorsFragment.TYPE_UPPER.equals(type);
    }

    public static boolean shouldGreenArrow(String type, Collaborator
            collaborator) {
        return TextUtils.equals(type, CollaboratorsFragment.TYPE_UPPER) || StringUtils.isEmpty(collaborator.role);
    }

    public static boolean isUpperLevel(String type) {
        return TextUtils.equals(type, CollaboratorsFragment.TYPE_UPPER);
    }

    public static boolean isInviteEnable(String role) {
        // Null or empty returns false before the switch, which would throw on a null string.
        if (StringUtils.isEmpty(role)) {
            return false;
        }

        switch (role) {
            case "admin":
            case "owner":
                return true;
        }
        return false;
    }
}
