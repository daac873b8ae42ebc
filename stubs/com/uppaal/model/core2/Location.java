package com.uppaal.model.core2;

/**
 * Replacement of the model library: a location of a process template.
 */
public class Location extends AbstractLocation {

	public Location(Element prototype) {
		super(prototype);
	}
}
