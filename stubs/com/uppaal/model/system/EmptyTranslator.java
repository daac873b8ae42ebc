package com.uppaal.model.system;

/**
 * Replacement of the model library: the translator of a template's texts when no system is
 * instantiated, so every text stays as it is.
 */
public class EmptyTranslator {

	public String translate(String text) {
		return text;
	}
}
