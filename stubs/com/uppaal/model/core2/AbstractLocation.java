package com.uppaal.model.core2;

/**
 * Replacement of the model library: the base of locations, which edges join.
 */
public abstract class AbstractLocation extends Node {

	protected AbstractLocation(Element prototype) {
		super(prototype);
	}

	@Override
	public AbstractLocation clone() {
		try {
			return (AbstractLocation) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
