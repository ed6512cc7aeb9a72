/*
 * Five role names held as plain lowercase String constants in an interface.
 */
package com.iflytek.sparkdoc.core.constants.enums;

public interface UserRoleType {
  String OWNER = "owner";
  String ADMIN = "admin";
  String EDITOR = "editor";
  String READER = "reader";
  String NONE = "none";
}
