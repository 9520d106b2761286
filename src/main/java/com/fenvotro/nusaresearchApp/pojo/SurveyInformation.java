/*
 * Parcelable survey summary holding the title, points, time window, platform flags, category,
 * status, phone rules and link. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and a missing start or end time is passed as -1. getDuration formats
 * the time window as text with the day/month/year formatter, and getCategoryIcon maps the category
 * through CategoryIcon. The total answer count is not parcelled, so a rebuilt copy has it as 0.
 */
package com.fenvotro.nusaresearchApp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvotro.nusaresearchApp.extras.CategoryIcon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SurveyInformation implements Parcelable {

	String dateFormat ="dd/MM/yyyy";
	/**
	 * Field initializers run in every constructor, including the Parcel one, so each copy gets its
	 * own formatter in the default locale and time zone.
	 */
	DateFormat df = new SimpleDateFormat(dateFormat);

	/**
	 * These defaults apply only to new instances; the Parcel constructor overwrites this flag and
	 * the two phone flags below.
	 */
	private boolean isQuickSurvey = false;

	private boolean noPhoneLimited = true;

	private boolean phoneRequired = true;

	private int status;
	
	private Date startTime;
	
	private Date endTime;

	private String surveyTitle;
	
	/**
	 * Points are kept as text, not as a number.
	 */
	private String point;
	
	private int estimatedTime;
	
	private int category;
	
	private boolean isPC;
	
	private boolean isMobile;
	
	private boolean isSpeedSurvey;
	
	private int surveyID;
	
	private int totalAnswer;
	
	private String url;
	
	public SurveyInformation() {
		super();
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * A field added here must be read at the same position it is written, or every later field is
	 * misread.
	 */
	protected SurveyInformation(Parcel in) {
		surveyID = in.readInt();
		surveyTitle = in.readString();
		long tmpStartTime = in.readLong();
		// -1 marks a missing start time, as for the end time below.
		startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
		long tmpEndTime = in.readLong();
		endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
		point = in.readString();
		estimatedTime = in.readInt();
		category = in.readInt();
		isPC = in.readByte() != 0;
		isMobile = in.readByte() != 0;
		isSpeedSurvey = in.readByte() != 0;
		url = in.readString();
		isQuickSurvey = in.readByte() != 0;
		status = in.readInt();
		noPhoneLimited = in.readByte() != 0;
		phoneRequired = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order: id, title, both times, points, estimated time, category, three platform
		// flags, url, quick flag, status, then the two phone flags.
		dest.writeInt(surveyID);
		dest.writeString(surveyTitle);
		// A null start or end time is sent as -1 so the reader can restore null.
		dest.writeLong(startTime != null ? startTime.getTime() : -1);
		dest.writeLong(endTime != null ? endTime.getTime() : -1);
		dest.writeString(point);
		dest.writeInt(estimatedTime);
		dest.writeInt(category);
		dest.writeByte((byte) (isPC ? 1 : 0));
		dest.writeByte((byte) (isMobile ? 1 : 0));
		dest.writeByte((byte) (isSpeedSurvey ? 1 : 0));
		dest.writeString(url);
		dest.writeByte((byte) (isQuickSurvey ? 1 : 0));
		dest.writeInt(status);
		dest.writeByte((byte) (noPhoneLimited ? 1 : 0));
		dest.writeByte((byte) (phoneRequired ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SurveyInformation> CREATOR = new Creator<SurveyInformation>() {
		@Override
		public SurveyInformation createFromParcel(Parcel in) {
			return new SurveyInformation(in);
		}

		@Override
		public SurveyInformation[] newArray(int size) {
			return new SurveyInformation[size];
		}
	};

	/**
	 * These boolean getters use the get prefix, unlike isPC or isQuickSurvey.
	 */
	public boolean getNoPhoneLimited() {
		return noPhoneLimited;
	}

	public void setNoPhoneLimited(boolean noPhoneLimited) {
		this.noPhoneLimited = noPhoneLimited;
	}

	public boolean getPhoneRequired() {
		return phoneRequired;
	}

	public void setPhoneRequired(boolean phoneRequired) {
		this.phoneRequired = phoneRequired;
	}

	public String getSurveyTitle() {
		return surveyTitle;
	}

	public void setSurveyTitle(String surveyTitle) {
		this.surveyTitle = surveyTitle;
	}

	/**
	 * Returns an empty string when there is no start time, the start date alone when there is no
	 * end time, and otherwise both dates joined by " - ", shaped like dd/MM/yyyy - dd/MM/yyyy.
	 */
	public String getDuration() {
		String startTimeFormatted = "";
		String endFormatted = "";

		String result = "";

		if(this.startTime == null){
			return result;
		}
		else{
			// The pattern has no time fields, so the time of day is dropped.
			startTimeFormatted = df.format(this.startTime);
		}

		if(this.endTime == null || this.endTime.equals("")){
			result = startTimeFormatted;
			return result;
		}
		else{
			endFormatted = df.format(this.endTime);

			result = startTimeFormatted + " - " + endFormatted;

			return result;
		}

	}

	public int getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(int estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
	
	public boolean isMobile() {
		return isMobile;
	}
	
	public boolean isPC() {
		return isPC;
	}
	
	public boolean isSpeedSurvey() {
		return isSpeedSurvey;
	}
	
	public void setIsPC(boolean isPC) {
		this.isPC = isPC;
	}
	
	public void setIsMobile(boolean isMobile) {
		this.isMobile = isMobile;
	}
	
	public void setIsSpeedSurvey(boolean isSpeedSurvey) {
		this.isSpeedSurvey = isSpeedSurvey;
	}

	public int getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(int surveyID) {
		this.surveyID = surveyID;
	}

	public int getTotalAnswer() {
		return totalAnswer;
	}

	public void setTotalAnswer(int totalAnswer) {
		this.totalAnswer = totalAnswer;
	}

	/**
	 * Looks the icon up on every call by passing the stored category id to CategoryIcon.
	 */
	public int getCategoryIcon() {
		return CategoryIcon.getIconByCateID(this.category);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public boolean isQuickSurvey() {
		return isQuickSurvey;
	}

	public void setIsQuickSurvey(boolean quickSurvey) {
		isQuickSurvey = quickSurvey;
	}
}
