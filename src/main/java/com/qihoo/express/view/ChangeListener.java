/*
 * Callback contract with a single method, notifyChanged, used to signal that something changed.
 */
package com.qihoo.express.view;

public interface ChangeListener {
	public abstract void notifyChanged();
}
