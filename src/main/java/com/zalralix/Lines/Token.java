/*
 * Models one game piece: a type, given or drawn at random from seven kinds, plus a virtual flag
 * and a selected flag. The setters report only real changes of a flag to a single listener, which
 * defaults to a no-op so callers need not set one. The listener is not serialized, and readResolve
 * restores the default. clone copies the type and both flags, and Object.clone also copies the
 * listener reference.
 */
package com.zalralix.Lines;

import java.io.Serializable;
import java.util.Random;

class Token implements Serializable, Cloneable {

	interface Listener {
		void onVirtualStateChanged(Token token, boolean isVirtual);
		void onSelectStateChanged(Token token, boolean isSelected);
	}

	public enum Type {
		TOKEN1,
		TOKEN2,
		TOKEN3,
		TOKEN4, 
		TOKEN5,
		TOKEN6,
		TOKEN7;

		private static final Type[] VALUES = values();
		/**
		 * One shared generator; each call to randomType picks one of the seven types with equal
		 * chance.
		 */
		private static final Random RANDOM = new Random();

		public static Type randomType() {
			return VALUES[RANDOM.nextInt(VALUES.length)];
		}

	}

	private static final long serialVersionUID = 1L;

	private boolean _virtual = false;

	private boolean _selected = false;

	/**
	 * A no-op default lets the setters call the listener without null checks. The field is
	 * transient, so readResolve gives a deserialized token the default again.
	 */
	private static final Listener NO_LISTENER = new Listener() {
		@Override
		public void onVirtualStateChanged(Token token, boolean isVirtual) { }
		@Override
		public void onSelectStateChanged(Token token, boolean isSelected) { }
	};

	private transient Listener _listener = NO_LISTENER;

	private Type _type;

	public Token(Type type, boolean virtual) {
		_type = type;
		_virtual = virtual;
		_selected = false;
	}

	public Token(boolean virtual) {
		this(Token.Type.randomType(), virtual);
	}

	public Type getType() {
		return _type;
	}

	public Listener getListener() {
		return _listener;
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

	public boolean isVirtual() {
		return _virtual;
	}

	public void setVirtual(boolean virtual) {
		// Setting the current value returns early, so repeating a call fires no callback.
		if (_virtual != virtual) {
			_virtual = virtual;
			_listener.onVirtualStateChanged(this, _virtual);
		}
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setSelected(boolean selected) {
		if (_selected != selected) {
			_selected = selected;
			_listener.onSelectStateChanged(this, _selected);
		}
	}

	public void toggleSelected() {
		setSelected(!_selected);
	}

	/**
	 * Deserialization does not run field initializers, so without this the transient listener
	 * would be null and the setters would fail.
	 */
	private Object readResolve() {
		_listener = NO_LISTENER;
		return this;
	}

	@Override
	protected Token clone() {
		Token token = null;
		try {
			token = (Token)super.clone();
			token._type = this._type;
			token._virtual = this._virtual;
			token._selected = this._selected;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return token;
	}

}
