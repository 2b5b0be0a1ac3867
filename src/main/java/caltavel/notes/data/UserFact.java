/*
 * Plain record of one user fact: actor, action code, version and sync flag columns plus the user's
 * own id and name. It has field-wise equals, a shallow clone, a toString that shows each value
 * through PojoBoiler.literalOf, and a fluent builder.
 */
package caltavel.notes.data;

import caltavel.util.PojoBoiler;

public class UserFact implements Cloneable {
	public String _actor;
	public int _action;
	public long _version;
	
	public String _uuid;
	
	public String name;
	
	/**
	 * Defaults to 0 unless the builder sets it.
	 */
	public int _sync;
	
	@Override
	public boolean equals(Object obj) {
		// Equal only to an object of the same runtime class whose six fields all match.
		return this == obj ? true : obj != null && obj.getClass() == getClass()
				? (
						PojoBoiler.equals(this._actor, ((UserFact) obj)._actor)
						&& PojoBoiler.equals(this._action, ((UserFact) obj)._action)
						&& PojoBoiler.equals(this._version, ((UserFact) obj)._version)
						&& PojoBoiler.equals(this._uuid, ((UserFact) obj)._uuid)
						&& PojoBoiler.equals(this.name, ((UserFact) obj).name)
						&& PojoBoiler.equals(this._sync, ((UserFact) obj)._sync)
					)
				: false;
	}
	
	@Override
	public final UserFact clone() {
		try {
			// The class implements Cloneable, so Object.clone succeeds and the catch below cannot
			// run.
			return (UserFact)super.clone();
		} catch (CloneNotSupportedException ex) {
			// unreachable
			throw new AssertionError("unreachable");
		}
	}
	
	@Override
	public String toString() {
		return String.format("UserFact { _actor: %s, _action: %s, _version: %s, _uuid: %s, name: %s, _sync: %s }",
			PojoBoiler.literalOf(this._actor), 
			PojoBoiler.literalOf(this._action),
			PojoBoiler.literalOf(this._version),
			PojoBoiler.literalOf(this._uuid),
			PojoBoiler.literalOf(this.name),
			PojoBoiler.literalOf(this._sync));
	}
	
	public static class Builder {
		/**
		 * The same instance is returned by every build call, so setters used after build change
		 * the returned fact.
		 */
		private UserFact result = new UserFact();
		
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
		
		public Builder _uuid(String value) {
			result._uuid = value;
			return this;
		}
		
		public Builder name(String value) {
			result.name = value;
			return this;
		}
		
		public Builder _sync(int value) {
			result._sync = value;
			return this;
		}
		
		public UserFact build() {
			return result;
		}
	}
}
