/*
 * Serializable description of one complaint image. It can hold a local file path, server-side
 * locations, the raw encoded bytes, and flags for the image's origin, upload state and edit state.
 * QuestionDbAdapter reads localPath when saving an image and sets imageResource when loading one
 * back.
 */
package com.welvitor.ui.work.complaint.entity;

import java.io.Serializable;

public class ImageEntity implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout is
	 * kept compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String localPath;//文件放置在手机中的路径
	private String remotePath;//文件在服务器上的路径
	private String imgId;
	private String imgName;
	private String hostName;
	private String ftpPath;
	
	private String thumbPath;
	
	/**
	 * Encoded picture bytes as stored in the image table's blob column; null unless set.
	 */
	private byte[] imageResource;
	
	/**
	 * Returns the array itself, so changing its contents changes this entity.
	 */
	public byte[] getImageResource()
    {
        return imageResource;
    }

    public void setImageResource(byte[] imageResource)
    {
        this.imageResource = imageResource;
    }

    //标记为 是从远端获取的
	private boolean fromRemote = true;
	
	/**
	 * Together with hasUploaded and isEditMode this starts as false, while fromRemote starts as
	 * true, so a new instance counts as remote until setFromRemote(false) is called.
	 */
	private boolean isLocalExisted = false;
	
	private boolean hasUploaded = false;
	
	private boolean isEditMode = false;

	public String getImgName() {
		return imgName;
	}
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
	public boolean isHasUploaded() {
		return hasUploaded;
	}
	public void setHasUploaded(boolean hasUploaded) {
		this.hasUploaded = hasUploaded;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String filePath) {
		this.localPath = filePath;
	}
	public String getRemotePath() {
		return remotePath;
	}
	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}
	public boolean isFromRemote()
	{
		return fromRemote;
	}
	public void setFromRemote(boolean fromRemote)
	{
		this.fromRemote = fromRemote;
	}
	public String getImgId()
	{
		return imgId;
	}
	public void setImgId(String imgId)
	{
		this.imgId = imgId;
	}
	public boolean isLocalExisted()
	{
		return isLocalExisted;
	}
	public void setLocalExisted(boolean isLocalExisted)
	{
		this.isLocalExisted = isLocalExisted;
	}
	public boolean isEditMode() {
		return isEditMode;
	}
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getFtpPath() {
		return ftpPath;
	}
	public void setFtpPath(String ftpPath) {
		this.ftpPath = ftpPath;
	}
	public String getThumbPath() {
		return thumbPath;
	}
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
}
