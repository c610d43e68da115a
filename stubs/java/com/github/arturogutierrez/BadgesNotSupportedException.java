// Stand-in for the launcher badge library's BadgesNotSupportedException (com.github.arturogutierrez):
// thrown when the home app shows no badge count.
package com.github.arturogutierrez;

public class BadgesNotSupportedException extends Exception {

	public BadgesNotSupportedException(String message) {
		super(message);
	}
}
