/*
 * Holds a user's profile: username, email, profile picture URL, and counts of polls created, votes
 * received and friends, each read and written through plain accessors.
 */
package net.quadedor.tally.models;

public class User {
	private String userName;
	private String profilePicURL;
	private String email;
	private int pollsCreated;
	private int votesReceived;
	private int friends;

	/**
	 * Parameters come in a different order than the fields: picture URL, email, then username.
	 */
	public User(String profilePicURL, String email, String userName,
			int pollsCreated, int votesReceived, int friends) {
		this.profilePicURL = profilePicURL;
		this.email = email;
		this.pollsCreated = pollsCreated;
		this.userName = userName;
		this.setFriends(friends);
		this.setVotesReceived(votesReceived);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the picture URL; the name differs from its setter setProfilePicURL.
	 */
	public String getProfilePic() {
		return profilePicURL;
	}

	public void setProfilePicURL(String profilePicURL) {
		this.profilePicURL = profilePicURL;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	public int getPollsCreated() {
		return pollsCreated;
	}

	public void setPollsCreated(int pollsCreated) {
		this.pollsCreated = pollsCreated;
	}

	public int getVotesReceived() {
		return votesReceived;
	}

	public void setVotesReceived(int votesReceived) {
		this.votesReceived = votesReceived;
	}

	public int getFriends() {
		return friends;
	}

	public void setFriends(int friends) {
		this.friends = friends;
	}
}
