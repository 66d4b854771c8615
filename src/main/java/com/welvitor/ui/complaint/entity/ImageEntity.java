/*
 * Serializable record of one photo, tracking its names and paths on the device and on the server,
 * a thumbnail path, its raw bytes, and flags for whether it exists locally, has been uploaded, is
 * being edited and came from the server.
 */
package com.welvitor.ui.complaint.entity;

import java.io.Serializable;

public class ImageEntity implements Serializable {
	/**
	 * A fixed stream identifier keeps previously serialized instances readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String imgId;// 图片对应的id
	private String imgName; // 上传到服务器保存下来的图片名称
	private String localPath; // 本地保存的文件路径
	private String remotePath; // FTP（服务器）上保存的文件路径
	private String hostName; // FTP（服务器）地址
	private String ftpPath; // FTP（服务器）保存地址
	private String thumbPath; // FTP（服务器）图片缩略图保存地址
	/**
	 * The four flags start false, false, false and true, so a new instance counts as a server-side
	 * image that is neither stored locally nor uploaded until the setters say otherwise.
	 */
	private boolean isLocalExisted = false;// var 标识本地是否存在该文件
	private boolean hasUploaded = false;// var 标识是否已上传
	private boolean isEditMode = false;// var 是否是编辑模式
	private boolean fromRemote = true;// var 数据是云端数据还是本地数据 true 云端
	/**
	 * Held in memory and, as a non-transient field, written out with the object whenever it is
	 * serialized, so large captures enlarge the serialized form.
	 */
	private byte[] imageResource;// 拍照图片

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

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public boolean isFromRemote() {
		return fromRemote;
	}

	public void setFromRemote(boolean fromRemote) {
		this.fromRemote = fromRemote;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public boolean isLocalExisted() {
		return isLocalExisted;
	}

	public void setLocalExisted(boolean isLocalExisted) {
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

	public byte[] getImageResource() {
		return imageResource;
	}

	public void setImageResource(byte[] imageResource) {
		this.imageResource = imageResource;
	}

}
