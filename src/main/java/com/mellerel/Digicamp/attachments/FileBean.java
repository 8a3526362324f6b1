/*
 * Pairs one date string with the list of AttachmentBean entries filed under it; the setters store
 * the given references as they are, with no copying or checks.
 */
package com.mellerel.Digicamp.attachments;

import java.util.ArrayList;

public class FileBean
{
	private String date;
	private ArrayList<AttachmentBean> attachments;

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public ArrayList<AttachmentBean> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(ArrayList<AttachmentBean> attachments)
	{
		this.attachments = attachments;
	}

}
