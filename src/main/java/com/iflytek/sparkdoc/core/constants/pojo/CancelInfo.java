/*
 * Holds an account's cancellation details: account type, whether a third-party account is bound,
 * the cancelled flag, a document count, nickname and mobile. There is no constructor logic, so
 * fields stay null, false or 0 until their setters run. The fields are package-private, so classes
 * in this package can reach them without the accessors.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

public class CancelInfo {

  String accountType;
  boolean bindThird;
  boolean canceled;
  int docsNum;
  boolean iflyNote;
  String mobile;
  String nickName;

  public String getAccountType() {
    return this.accountType;
  }

  public int getDocsNum() {
    return this.docsNum;
  }

  public String getMobile() {
    return this.mobile;
  }

  public String getNickName() {
    return this.nickName;
  }

  public boolean isBindThird() {
    return this.bindThird;
  }

  public boolean isCanceled() {
    return this.canceled;
  }

  public boolean isIflyNote() {
    return this.iflyNote;
  }

  public void setAccountType(String accountType) {
    this.accountType = accountType;
  }

  public void setBindThird(boolean bindThird) {
    this.bindThird = bindThird;
  }

  public void setCanceled(boolean canceled) {
    this.canceled = canceled;
  }

  public void setDocsNum(int docsNum) {
    this.docsNum = docsNum;
  }

  public void setIflyNote(boolean iflyNote) {
    this.iflyNote = iflyNote;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }
}
