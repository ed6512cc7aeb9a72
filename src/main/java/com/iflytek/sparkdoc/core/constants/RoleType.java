/*
 * String role names used as constants: admin, editor, none, owner, reader.
 */
package com.iflytek.sparkdoc.core.constants;

public interface RoleType {
    String ADMIN = "admin";
    String EDITOR = "editor";
    String NONE = "none";
    String OWNER = "owner";
    String READER = "reader";
}
