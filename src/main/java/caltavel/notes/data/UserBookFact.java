/*
 * Plain record of one user–book link fact: actor, action code, version and sync flag columns plus
 * the user and book ids. It has field-wise equality, a shallow clone, a readable toString and a
 * fluent builder. Fields are public and mutable, and the repository builds facts with the builder
 * before writing them.
 */
package caltavel.notes.data;

import caltavel.util.PojoBoiler;

public class UserBookFact implements Cloneable {
	public String _actor;
	public int _action;
	public long _version;
	
	public String userUuid;
	public String bookUuid;
	
	/**
	 * Defaults to 0 when not set, and the repository's queries treat 0 as unsynced.
	 */
	public int _sync;
	
	@Override
	public boolean equals(Object obj) {
		// Equal only to an object of exactly the same runtime class whose six fields are all
		// equal.
		return this == obj ? true : obj != null && obj.getClass() == getClass()
				? (
						PojoBoiler.equals(this._actor, ((UserBookFact) obj)._actor)
						&& PojoBoiler.equals(this._action, ((UserBookFact) obj)._action)
						&& PojoBoiler.equals(this._version, ((UserBookFact) obj)._version)
						&& PojoBoiler.equals(this.userUuid, ((UserBookFact) obj).userUuid)
						&& PojoBoiler.equals(this.bookUuid, ((UserBookFact) obj).bookUuid)
						&& PojoBoiler.equals(this._sync, ((UserBookFact) obj)._sync)
					)
				: false;
	}
	
	@Override
	public final UserBookFact clone() {
		try {
			// Shallow copy: the copy shares the original's String references.
			return (UserBookFact)super.clone();
		} catch (CloneNotSupportedException ex) {
			// unreachable
			throw new AssertionError("unreachable");
		}
	}
	
	@Override
	public String toString() {
		return String.format("UserBookFact { _actor: %s, _action: %s, _version: %s, userUuid: %s, bookUuid: %s, _sync: %s }",
			PojoBoiler.literalOf(this._actor), 
			PojoBoiler.literalOf(this._action),
			PojoBoiler.literalOf(this._version),
			PojoBoiler.literalOf(this.userUuid),
			PojoBoiler.literalOf(this.bookUuid),
			PojoBoiler.literalOf(this._sync));
	}
	
	public static class Builder {
		/**
		 * The builder fills and returns a single instance, so calling build twice returns the same
		 * object. A setter called after build changes the fact already returned.
		 */
		private UserBookFact result = new UserBookFact();
		
		public Builder _actor(String value) {
			result._actor = value;
			return this;
		}
		
		public Builder _action(int value) {
			result._action = value;
			return this;
		}
		
		public Builder _version(long value) {
			result._version = value;
			return this;
		}
		
		public Builder userUuid(String value) {
			result.userUuid = value;
			return this;
		}
		
		public Builder bookUuid(String value) {
			result.bookUuid = value;
			return this;
		}
		
		public Builder _sync(int value) {
			result._sync = value;
			return this;
		}
		
		public UserBookFact build() {
			return result;
		}
	}
}
