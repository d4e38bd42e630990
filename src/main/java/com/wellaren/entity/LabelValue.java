package com.wellaren.entity;

/**
 * One row of a list screen.
 */
public final class LabelValue {

	public String label;

	public String value;
}
