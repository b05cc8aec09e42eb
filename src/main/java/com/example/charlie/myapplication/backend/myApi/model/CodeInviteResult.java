package com.example.charlie.myapplication.backend.myApi.model;

/**
 * Model definition for CodeInviteResult.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the myApi. </p>
 */
@SuppressWarnings("javadoc")
public final class CodeInviteResult extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<java.lang.Boolean> list;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<java.lang.Boolean> getList() {
    return list;
  }

  /**
   * @param list list or {@code null} for none
   */
  public CodeInviteResult setList(java.util.List<java.lang.Boolean> list) {
    this.list = list;
    return this;
  }

  @Override
  public CodeInviteResult set(String fieldName, Object value) {
    return (CodeInviteResult) super.set(fieldName, value);
  }

  @Override
  public CodeInviteResult clone() {
    return (CodeInviteResult) super.clone();
  }

}
