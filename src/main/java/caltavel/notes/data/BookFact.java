/*
 * One row of a per-book fact log: who acted (_actor), an action code, a version, the book's uuid
 * and name, and a _sync flag. BookRepository keys a fact by _uuid and _version together, and reads
 * _sync 1 as synced and 0 as pending. Equality compares all six fields, and clone makes a shallow
 * copy.
 */
package caltavel.notes.data;

import caltavel.util.PojoBoiler;

public class BookFact implements Cloneable {
  public String _actor;
  public int _action;
  /**
   * writeBook sets this from System.currentTimeMillis(), and readLatestSyncVersionByBook orders on
   * it descending, so a larger value counts as newer.
   */
  public long _version;
  public String _uuid;
  public String name;
  /**
   * The builder has no setter for this field, so built facts keep the int default 0, which the
   * repository queries treat as not yet synced.
   */
  public int _sync;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // Exact class match, so subclasses never compare equal.
    if (obj == null || obj.getClass() != this.getClass()) return false;
    BookFact other = (BookFact) obj;
    return true
        && (PojoBoiler.equals(this._actor, other._actor))
        && (PojoBoiler.equals(this._action, other._action))
        && (PojoBoiler.equals(this._version, other._version))
        && (PojoBoiler.equals(this._uuid, other._uuid))
        && (PojoBoiler.equals(this.name, other.name))
        && (PojoBoiler.equals(this._sync, other._sync));
  }

  public final BookFact clone() {
    try {
      return (BookFact) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError("unreachable");
    }
  }

  @Override
  public String toString() {
    return String.format("BookFact { _actor: %s, _action: %s, _version: %s, _uuid: %s, name: %s, _sync: %s }",
        PojoBoiler.literalOf(this._actor),
        PojoBoiler.literalOf(this._action),
        PojoBoiler.literalOf(this._version),
        PojoBoiler.literalOf(this._uuid),
        PojoBoiler.literalOf(this.name),
        PojoBoiler.literalOf(this._sync));
  }

  /**
   * Mutates one instance in place, and build returns it without copying.
   */
  public static class Builder {
    private BookFact result = new BookFact();

    public Builder _actor(String _actor) {
      result._actor = _actor;
      return this;
    }

    public Builder _action(int _action) {
      result._action = _action;
      return this;
    }

    public Builder _version(long _version) {
      result._version = _version;
      return this;
    }

    public Builder _uuid(String _uuid) {
      result._uuid = _uuid;
      return this;
    }

    public Builder name(String name) {
      result.name = name;
      return this;
    }

    public BookFact build() {
      return result;
    }
  }
}
