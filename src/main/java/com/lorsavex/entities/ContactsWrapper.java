/*
 * Wraps one User behind a getter and setter; it starts out null.
 */
package com.lorsavex.entities;

public class ContactsWrapper {


	User User;

	public ContactsWrapper() {
	}

	public User getUser() {
		return User;
	}

	public void setUser(User user) {
		User = user;
	}

}
