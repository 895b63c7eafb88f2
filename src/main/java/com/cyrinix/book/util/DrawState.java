/*
 * Three drawing states as plain enum constants, with no fields or behaviour.
 */
package com.cyrinix.book.util;

public enum DrawState {
	Static, Flip, AutoFlip
}
