/*
 * Edit-mode switch whose subclasses supply the actions, while this base only stores a state
 * number.
 */
package com.dortetix.read.bookshelf.util;

/**
 * 书架编辑（抖动）状态：0 普通，2 编辑中
 */
public abstract class JiggleModeActivator {

	private int state = 0;

	public abstract boolean isJigglable();

	public abstract void jiggle();

	public abstract void unjiggle();

	public void setState(int state) {
		this.state = state;
	}

	public boolean isJiggling() {
		// Any nonzero state counts as jiggling, not just 2.
		return state != 0;
	}
}
