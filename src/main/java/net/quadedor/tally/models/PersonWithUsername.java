package net.quadedor.tally.models;

import java.util.ArrayList;

/**
 * A Tally user from the friends or suggested lists, named from the address book when the number
 * is there. Two entries are the same person when their usernames match.
 */
public class PersonWithUsername {
	private String username;
	private String number;
	private String email;
	private String profilePicURL;
	private ArrayList<String> ids;
	private String name;
	private int listPosition;

	public PersonWithUsername() {
		this.ids = new ArrayList<String>();
		this.listPosition = -1;
	}

	/** listPosition is the entry's place in a shown list, -1 while it is in none. */
	public PersonWithUsername(String username, String number, String email, String profilePicURL,
			ArrayList<String> ids, String name, int listPosition) {
		this.username = username;
		this.number = number;
		this.email = email;
		this.profilePicURL = profilePicURL;
		this.ids = ids;
		this.name = name;
		this.listPosition = listPosition;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setIds(ArrayList<String> ids) {
		this.ids = ids;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PersonWithUsername && String.valueOf(username).equals(String.valueOf(((PersonWithUsername) o).username));
	}

	@Override
	public int hashCode() {
		return String.valueOf(username).hashCode();
	}

	/** The name shown in lists. */
	@Override
	public String toString() {
		return name;
	}
}
