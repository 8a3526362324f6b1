package com.mellerel.Digicamp.attachments;

import android.text.TextUtils;
import android.util.Log;

import com.mellerel.Digicamp.util.DateUtils;

import java.net.URLDecoder;

/**
 * One attachment record as read from the "attachments" XML; field values are kept as the raw
 * strings of the response.
 */
public class AttachmentBean {

	/**
	 * Element names read by AttachmentParser, which compares them case-insensitively.
	 */
	public interface TAGS 
	{
		public static final String ATTACHMENT_ID = "id";
		public static final String ATTACHMENT_URL = "download-url";
		public static final String ATTACHMENT_SIZE = "byte-size";
		public static final String OWNER_ID = "owner-id";
		public static final String NAME = "name";
		public static final String VERSION = "version";
		public static final String DESCRIPTION = "description";
		public static final String CREATED_DATE = "created-on";
		public static final String PRIVATE = "private";
		public static final String PERSON_ID = "person-id";
		public static final String PROJECT_ID = "project-id";
	}
	
	private static final String TAG = "COMMENT_BEAN";	
	private static final String DOC_ASSETS_URL = "file:///android_asset/doc.png";
	private static final String FILE_ASSETS_URL = "file:///android_asset/file.png";
	private static final String PDF_ASSETS_URL = "file:///android_asset/pdf.png";
	private static final String KB_SIZE_FORMAT = "%.2f KB";
	/**
	 * Takes five %s arguments in order: link href, icon src, link href again, display name, size
	 * text. The %% keeps a literal "90%" through String.format.
	 */
	private static final String HTML_DIV = 
		"<div style=\"margin-top:10px; margin-bottom:10px;\"><a style=\"float:left;\" href=\"%s\"><img border=\"0\" height=\"32px\" src=\"%s\" width=\"32px\" /></a><div style=\"margin-left:40px; width=90%%; overflow:hidden;\"><a style=\"word-wrap:break-word;\" href=\"%s\">%s</a><br /><font color=\"#CCCCCC\">( %s )</font></div></div><div style=\"clear:both\" />";

	private String personId; // Person Id of uploader
	private String projectId; // Project's Id
	private String downloadUrl; // Url to download this attachment
	private String byte_size; // Size of this attachment in bytes
	private String ownerId; //Id of owner
	private String name; //Name of file
	private String personName; // Author Name
	private int version; // version number
	private String description; // short description
	private String createdDate; // creation date
	private String formattedDate; // formatted date
	private boolean privat; // is it private ?
	private String attachmentId; // Attachment's Id

	public void log()
	{
		Log.d(TAG, "download-url : " + downloadUrl);
		Log.d(TAG, "byte-size : " + byte_size);
	}
	
	/** Gets download url of this attachment. 
	 * @return URL of this item
	 */
	public String getUrl()
	{
		// Only this getter decodes; getIconUrl and toHtml work on the stored, undecoded value.
		return URLDecoder.decode(downloadUrl);
	}
	
	/**
	 * @param downloadUrl Url of this link.
	 */
	public void setUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	/** Size of this attachment in bytes.
	 * @return Attachment size in bytes
	 */
	public String getSize()
	{
		return byte_size;
	}
	
	/** Attachment's size in KB
	 * @return String
	 */
	public String getSizeKB()
	{
		// calculate size in KB
		float fSize = Float.parseFloat(byte_size);
		// Divides by 1000, not 1024, so "2048" gives "2.05 KB". byte_size must already hold a
		// numeric string, or parseFloat throws. String.format uses the default locale, so the
		// decimal separator may be a comma.
		return String.format(KB_SIZE_FORMAT, ( fSize / 1000 ) );
	}
	
	/**
	 * @param byte_size Size of attachment.
	 */
	public void setSize(String byte_size)
	{
		this.byte_size = byte_size;
	}
	
	/** Returns the asset url of the icon matching the extension of the download url.
	 * @return string
	 */
	public String getIconUrl()
	{
		String iconUrl = FILE_ASSETS_URL;
		// If there is no dot, lastIndexOf gives -1 and ext becomes the whole URL, so the generic
		// file icon is used.
		String ext = downloadUrl.substring( downloadUrl.lastIndexOf(".") + 1 );
		
		if( ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") )
		{
			iconUrl = DOC_ASSETS_URL;
		}
		else if ( ext.equalsIgnoreCase("pdf") )
		{
			iconUrl = PDF_ASSETS_URL;
		}
		
		return iconUrl;
	}
	
	/** Returns html div tag with icon, link, file name and size of this attachment.
	 * @return string
	 */
	public String toHtml()
	{
		// The URL is HTML-escaped before it goes into the href attributes.
		String encodedUrl = TextUtils.htmlEncode(downloadUrl);
		// The link text is everything after the last "/", e.g. ".../files/report.pdf" shows
		// "report.pdf".
		return String.format(HTML_DIV, encodedUrl, getIconUrl(), encodedUrl, 
				TextUtils.htmlEncode( downloadUrl.substring( downloadUrl.lastIndexOf("/") + 1 ) ),
				getSizeKB());
	}

	/** Id of attachment.
	 * @return String
	 */
	public String getAttachmentId() {
		return attachmentId;
	}

	/** Sets id of this attachment
	 * @param attachmentId Id of attachment
	 */
	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	/**
	 * @return File Name
	 */
	public String getName() {
		return name;
	}

	/** Sets File Name
	 * @param name File Name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Short description
	 */
	public String getDescription() {
		return description;
	}
	
	/** Returns description of the file
	 * @return String
	 */
	public String getDetailedDescription()
	{
		StringBuilder builder = new StringBuilder();
		
		// Description and newline are added only when the description is non-empty.
		if( description != null && description.length() != 0 )
		{
			builder.append(description);
			builder.append("\n");
		}
		
		// append author
		builder.append( ( (personName != null) && (personName.trim().length() != 0) )
				? "by " + personName + ", " : " ");
		
		// append size
		builder.append(getSizeKB());
		
		return builder.toString();
	}

	/** Sets description of this attachment
	 * @param description Short description of the attachment.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Owner ID
	 */
	public String getOwnerId() {
		return ownerId;
	}

	/** Sets Owner Id
	 * @param ownerId Owner's Id
	 */
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/** Person Id of Uploader. 
	 * @return String
	 */
	public String getPersonId() {
		return personId;
	}

	/** Sets person id of uploader
	 * @param personId Person id of Uploader.
	 */
	public void setPersonId(String personId) {
		this.personId = personId;
	}

	/** Version of Attachment
	 * @return Version of this attachment
	 */
	public int getVersion() {
		return version;
	}

	/** Version number of this attachment
	 * @param version	Version number
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return Creation date
	 */
	public String getCreatedDate()
	{
		return createdDate;
	}

	/** Creation date in form : yyyy-MM-dd'T'HH:mm:ss'Z'
	 * @param createdDate Creation date of attachment
	 */
	public void setCreatedDate(String createdDate)
	{
		this.createdDate = createdDate;
		// formattedDate is derived again on every call, turning yyyy-MM-dd'T'HH:mm:ss'Z' input
		// into dd-MM-yyyy.
		formattedDate = DateUtils.convertDateToFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
				"dd-MM-yyyy", this.createdDate);
	}
	
	/** Date of creation in format dd-MM-yyyy
	 * @return String
	 */
	public String getFormattedDate()
	{
		return formattedDate;
	}

	/** Sets whether the attachment is private or not
	 * @param privat true if this attachment is private
	 */
	public void setPrivate(String privat)
	{
		// Only "true" (any case) yields true; null or any other text yields false.
		this.privat = Boolean.parseBoolean(privat);
	}

	/**
	 * @return true if this attachment is private
	 */
	public boolean isPrivate()
	{
		return privat;
	}

	/**
	 * @return Project's Id
	 */
	public String getProjectId() {
		return projectId;
	}

	/**
	 * Sets Project's Id of this attachment
	 * @param projectId	Project's Id 
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/** Name of person who uploaded this attachment
	 * @return Person's Name
	 */
	public String getPersonName() {
		return personName;
	}

	/** Sets person's name
	 * @param personName Person's name
	 */
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	
}
