/*
 * Plain data holder for one person assigned to a complaint handling event. It records who they are
 * and how to reach them, the status, result and time of their handling, the images they reported,
 * a review opinion, and the person they asked to hand the task over to. Every value is kept as a
 * string except the image list, and no accessor checks or converts what it stores.
 */
package com.welvitor.ui.complaint.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉处理人员信息
 * 
 */
public class ComplaintDealUserEntity {
	private String dealEventId;// 处理事件编码
	private String dealUserId;// 交办人
	private String dealUserName;// 交办人姓名
	private String dealTel;// 交办人电话
	private String dealStatus;// 交办人处理状态
	private String result;// 交办人处理结果
	private String dealDate;// 交办人的处理时间

	/**
	 * Starts as an empty list, so the getter returns a usable list until the setter replaces it.
	 * The getter hands out this same list, so callers that add images change the entity directly.
	 */
	private List<ImageEntity> dealImageArray = new ArrayList<>();// 交办人上报或自上报的图片
	private String reviewOpinion;// 交办人自上报的审核意见
	private String appointUserId;// 交办人申请转交id
	private String appointUserName;// 交办人申请转交姓名

	public String getDealEventId() {
		return dealEventId;
	}

	public void setDealEventId(String dealEventId) {
		this.dealEventId = dealEventId;
	}

	public String getDealUserId() {
		return dealUserId;
	}

	public void setDealUserId(String dealUserId) {
		this.dealUserId = dealUserId;
	}

	public String getDealUserName() {
		return dealUserName;
	}

	public void setDealUserName(String dealUserName) {
		this.dealUserName = dealUserName;
	}

	public String getDealTel() {
		return dealTel;
	}

	public void setDealTel(String dealTel) {
		this.dealTel = dealTel;
	}

	public String getDealStatus() {
		return dealStatus;
	}

	public void setDealStatus(String dealStatus) {
		this.dealStatus = dealStatus;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDealDate() {
		return dealDate;
	}

	public void setDealDate(String dealDate) {
		this.dealDate = dealDate;
	}

	public List<ImageEntity> getDealImageArray() {
		return dealImageArray;
	}

	/**
	 * Stores the caller's list itself, not a copy, and accepts null, which replaces the empty
	 * default.
	 */
	public void setDealImageArray(List<ImageEntity> dealImageArray) {
		this.dealImageArray = dealImageArray;
	}

	public String getReviewOpinion() {
		return reviewOpinion;
	}

	public void setReviewOpinion(String reviewOpinion) {
		this.reviewOpinion = reviewOpinion;
	}

	public String getAppointUserId() {
		return appointUserId;
	}

	public void setAppointUserId(String appointUserId) {
		this.appointUserId = appointUserId;
	}

	public String getAppointUserName() {
		return appointUserName;
	}

	public void setAppointUserName(String appointUserName) {
		this.appointUserName = appointUserName;
	}

}
