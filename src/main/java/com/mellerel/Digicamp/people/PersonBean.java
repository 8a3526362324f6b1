/*
 * Holds one person of a project with the same values as the people table's columns, except that
 * image_url is kept as avatarUrl and there is no project id. All fields are text; getName is the
 * only derived value.
 */
package com.mellerel.Digicamp.people;

public class PersonBean
{
	private String authorId;
	private String firstName;
	private String lastName;
	private String title;
	private String emailId;
	private String mobileNumber;
	/**
	 * ImageLoader treats null, an empty string and the text null here alike, and shows its
	 * placeholder for all three.
	 */
	private String avatarUrl;

	public String getAuthorId()
	{
		return authorId;
	}

	public void setAuthorId(String authorId)
	{
		this.authorId = authorId;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getEmailId()
	{
		return emailId;
	}

	public void setEmailId(String emailId)
	{
		this.emailId = emailId;
	}

	public String getMobileNumber()
	{
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber)
	{
		this.mobileNumber = mobileNumber;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}

	/**
	 * The display name "first last", as the database builds it. A missing part counts as empty.
	 */
	public String getName()
	{
		// A first name with no last name gives that name plus a trailing space, and both missing
		// gives a single space, never null.
		return (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
	}

}
