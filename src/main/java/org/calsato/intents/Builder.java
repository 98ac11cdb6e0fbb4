package org.calsato.intents;

/**
 * Common base of the intent builders.
 */
public abstract class Builder {
}
