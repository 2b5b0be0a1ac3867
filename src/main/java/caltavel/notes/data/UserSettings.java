/*
 * Plain mutable record of a user's settings, holding the user uuid and the uuid of the selected
 * book, with value equality over both fields, a shallow clone and a debug string.
 */
package caltavel.notes.data;

import caltavel.util.PojoBoiler;

public class UserSettings implements Cloneable {
    public String userUuid;
    public String selectedBookUuid;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other ==  null || other.getClass() != this.getClass()) {
            return false;
        }

        UserSettings that = (UserSettings) other;
        return PojoBoiler.equals(this.userUuid, that.userUuid)
            && PojoBoiler.equals(this.selectedBookUuid, that.selectedBookUuid);
    }

    @Override
    public final UserSettings clone() {
        try {
            return (UserSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; the catch is there only
            // because Object.clone declares the checked exception.
            throw new AssertionError("unreachable");
        }
    }

    @Override
    public String toString() {
        return String.format("UserSettings { userUuid: %s, selectedBookUuid: %s }",
            PojoBoiler.literalOf(this.userUuid),
            PojoBoiler.literalOf(this.selectedBookUuid));
    }
}
