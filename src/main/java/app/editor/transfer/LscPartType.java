package app.editor.transfer;

/**
 * The kinds of LSC part that a renderer draws; MESSAGELABEL is the label of a message.
 */
public enum LscPartType {
	INSTANCE, MESSAGE, MESSAGELABEL, UPDATE, CONDITION, PRECHART
}
