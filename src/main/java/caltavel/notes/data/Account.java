/*
 * Plain record of one account row: the user id, email, cached token and a sync marker, with
 * field-by-field equality, a shallow copy and a readable dump.
 */
package caltavel.notes.data;

import caltavel.util.PojoBoiler;

public class Account implements Cloneable {
  public String userUuid;
  public String email;
  public String token;
  public int _sync;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // Exact class match rather than instanceof, so a subclass instance is never equal to an
    // Account.
    if (obj == null || obj.getClass() != this.getClass()) return false;
    Account other = (Account) obj;
    // Starting from true lets each field test be one && clause, and evaluation stops at the first
    // field that differs.
    return true
        && (PojoBoiler.equals(this.userUuid, other.userUuid))
        && (PojoBoiler.equals(this.email, other.email))
        && (PojoBoiler.equals(this.token, other.token))
        && (PojoBoiler.equals(this._sync, other._sync));
  }

  /**
   * Shallow copy via Object.clone; the String fields end up shared, and String is immutable. The
   * catch cannot fire because the class implements Cloneable.
   */
  public final Account clone() {
    try {
      return (Account) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError("unreachable");
    }
  }

  @Override
  public String toString() {
    return String.format("Account { userUuid: %s, email: %s, token: %s, _sync: %s }",
        PojoBoiler.literalOf(this.userUuid),
        PojoBoiler.literalOf(this.email),
        PojoBoiler.literalOf(this.token),
        PojoBoiler.literalOf(this._sync));
  }
}
