/*
 * Holds app-wide settings, here only the selected user id, with value equality, a shallow copy, a
 * readable dump and a builder.
 */
package caltavel.notes.data;

import caltavel.util.PojoBoiler;

public class AppSettings implements Cloneable {
  public String selectedUserUuid;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // Exact class match, so subclasses never compare equal.
    if (obj == null || obj.getClass() != this.getClass()) return false;
    AppSettings other = (AppSettings) obj;
    return true
        && (PojoBoiler.equals(this.selectedUserUuid, other.selectedUserUuid));
  }

  public final AppSettings clone() {
    try {
      return (AppSettings) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError("unreachable");
    }
  }

  @Override
  public String toString() {
    return String.format("AppSettings { selectedUserUuid: %s }",
        PojoBoiler.literalOf(this.selectedUserUuid));
  }

  /**
   * Fills one instance in place, and build returns that same object, so setting values after build
   * changes settings that were already handed out.
   */
  public static class Builder {
    private AppSettings result = new AppSettings();

    public Builder selectedUserUuid(String selectedUserUuid) {
      result.selectedUserUuid = selectedUserUuid;
      return this;
    }

    public AppSettings build() {
      return result;
    }
  }
}
