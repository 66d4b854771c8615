/*
 * A serializable data holder for one river, with a private field and a plain getter and setter for
 * each value. Every value is kept as a String, even counts, lengths and scores, so readers must
 * parse them. The one collection field starts as an empty list.
 */
package com.welvitor.ui.river.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable works here because every field is either a String or an ArrayList of Strings, and
 * both of those can be serialized.
 */
public class RiverEntity implements Serializable {
	/**
	 * Fixed at 1L so that serialized forms stay compatible while this value is not changed.
	 */
	private static final long serialVersionUID = 1L;
	private String riverId;// 水系Id
	private String riverName;// 水系名字
	private String level;// 级别
	private String riverChief;// 河长
	private String sheriff;// 河警
	/**
	 * Length is text, so any numeric use needs parsing, and parsing can fail on empty or
	 * non-numeric input.
	 */
	private String length;// 河道长度
	private String waterQualityLevel;// 水质级别
	private String monitorNum;// 监测站数量	
	private String polluctionNum;// 污染物数量
	private String outletNum;// 出海口数量
	private String superviseTel;// 督办电话
	private String complaintsTel;// 投诉电话
	private String areaName;// 区域名称
	private String orgName;// 单位名称
	private String lngLatStr;//坐标字符串
	/**
	 * Like length, the score is plain text, and this class does no range check.
	 */
	private String score;//评级得分
	private String exception;//异常
	private String complaint;//投诉建议
	private String startEndPoint;//起点终点
	private String grade;//水质等级
	
	private String temperature;//空气温度
	private String waterTemperature;//水体温度
	private String updateTime;//更新时间
	/**
	 * Starts empty rather than null, so getNoDataTypeList returns a list until setNoDataTypeList
	 * is given null.
	 */
	private ArrayList<String > noDataTypeList = new ArrayList<String>();

	public String getRiverId() {
		return riverId;
	}

	public void setRiverId(String riverId) {
		this.riverId = riverId;
	}

	public String getRiverName() {
		return riverName;
	}

	public void setRiverName(String riverName) {
		this.riverName = riverName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRiverChief() {
		return riverChief;
	}

	public void setRiverChief(String riverChief) {
		this.riverChief = riverChief;
	}

	public String getSheriff() {
		return sheriff;
	}

	public void setSheriff(String sheriff) {
		this.sheriff = sheriff;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getWaterQualityLevel() {
		return waterQualityLevel;
	}

	public void setWaterQualityLevel(String waterQualityLevel) {
		this.waterQualityLevel = waterQualityLevel;
	}

	public String getMonitorNum() {
		return monitorNum;
	}

	public void setMonitorNum(String monitorNum) {
		this.monitorNum = monitorNum;
	}

	public String getPolluctionNum() {
		return polluctionNum;
	}

	public void setPolluctionNum(String polluctionNum) {
		this.polluctionNum = polluctionNum;
	}

	public String getOutletNum() {
		return outletNum;
	}

	public void setOutletNum(String outletNum) {
		this.outletNum = outletNum;
	}

	public String getSuperviseTel() {
		return superviseTel;
	}

	public void setSuperviseTel(String superviseTel) {
		this.superviseTel = superviseTel;
	}

	public String getComplaintsTel() {
		return complaintsTel;
	}

	public void setComplaintsTel(String complaintsTel) {
		this.complaintsTel = complaintsTel;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getLngLatStr() {
		return lngLatStr;
	}

	public void setLngLatStr(String lngLatStr) {
		this.lngLatStr = lngLatStr;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getComplaint() {
		return complaint;
	}

	public void setComplaint(String complaint) {
		this.complaint = complaint;
	}

	public String getStartEndPoint() {
		return startEndPoint;
	}

	public void setStartEndPoint(String startEndPoint) {
		this.startEndPoint = startEndPoint;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getWaterTemperature() {
		return waterTemperature;
	}

	public void setWaterTemperature(String waterTemperature) {
		this.waterTemperature = waterTemperature;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * entity.
	 */
	public ArrayList<String> getNoDataTypeList() {
		return noDataTypeList;
	}

	/**
	 * Stores the given reference, which may be null, with no copy.
	 */
	public void setNoDataTypeList(ArrayList<String> noDataTypeList) {
		this.noDataTypeList = noDataTypeList;
	}
}
