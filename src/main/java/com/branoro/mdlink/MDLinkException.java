/*
 * Checked exception that carries a Type category alongside the usual message and cause.
 */
package com.branoro.mdlink;

public class MDLinkException extends Exception {
	public enum Type {
		Other, InvalidArgument, NetworkError
	}

	/**
	 * Other is only the initial value; every constructor overwrites it with the given type, and
	 * setType can change it later.
	 */
	private Type type = Type.Other;

	public MDLinkException(Type type) {
		setType(type);
	}

	public MDLinkException(Type type, String detailMessage) {
		super(detailMessage);
		setType(type);
	}

	public MDLinkException(Type type, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		setType(type);
	}

	public MDLinkException(Type type, Throwable throwable) {
		super(throwable);
		setType(type);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
