/*
 * Parcelable question group with an id, a title, a map from integer keys to question text and a
 * map from string keys to integer results. The two maps cross the parcel as Gson JSON strings, so
 * the Parcel constructor and writeToParcel must keep the same field order. The limited note and
 * its type are not parcelled, so a rebuilt copy has them as null and 0.
 */
package com.fenvotro.nusaresearchApp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class QQuestion implements Parcelable{
	
	/**
	 * Starts true for a new instance and is carried through the parcel as a single byte.
	 */
	private boolean canAnswer = true;
	
	private ArrayList<String> errorMessage = new ArrayList<String>();
	
	private int id;
	
	private String title;
	
	private String limitedNote;
	
	private int limitedNoteType;
	
	private LinkedHashMap<Integer, String> questions;
	
	private LinkedHashMap<String, Integer> result;
	
	public QQuestion(){
		
	}

	protected QQuestion(Parcel in) {
		id = in.readInt();
		title = in.readString();

		Gson gson = new Gson();

		// The TypeTokens keep the generic key and value types, so Gson rebuilds LinkedHashMaps
		// with Integer keys or values instead of its default map of strings and doubles.
		Type resultType = new TypeToken<LinkedHashMap<String, Integer>>(){}.getType();
		Type questionsType = new TypeToken<LinkedHashMap<Integer, String>>(){}.getType();

		String resultJson = in.readString();
		String questionsJson = in.readString();

		// A null map is written as the JSON text null and reads back as null.
		result = gson.fromJson(resultJson, resultType);
		questions = gson.fromJson(questionsJson, questionsType);

		canAnswer = in.readByte() != 0;
		// A null list written by writeStringList reads back as null, not as an empty list.
		errorMessage = in.createStringArrayList();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);

		Gson gson = new Gson();
		String resultJson = gson.toJson(result);
		String questionsJson = gson.toJson(questions);

		dest.writeString(resultJson);
		dest.writeString(questionsJson);

		dest.writeByte((byte) (canAnswer ? 1 : 0));
		dest.writeStringList(errorMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<QQuestion> CREATOR = new Creator<QQuestion>() {
		@Override
		public QQuestion createFromParcel(Parcel in) {
			return new QQuestion(in);
		}

		@Override
		public QQuestion[] newArray(int size) {
			return new QQuestion[size];
		}
	};

	public boolean isCanAnswer() {
		return canAnswer;
	}
	
	public void setCanAnswer(boolean canAnswer) {
		this.canAnswer = canAnswer;
	}
	
	
	public ArrayList<String> getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(ArrayList<String> errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLimitedNote() {
		return limitedNote;
	}
	
	public void setLimitedNote(String limitedNote) {
		this.limitedNote = limitedNote;
	}
	
	public int getLimitedNoteType() {
		return limitedNoteType;
	}
	
	public void setLimitedNoteType(int limitedNoteType) {
		this.limitedNoteType = limitedNoteType;
	}

	public LinkedHashMap<Integer, String> getQuestions() {
		return questions;
	}

	public void setQuestions(LinkedHashMap<Integer, String> questions) {
		this.questions = questions;
	}

	/**
	 * The declared return type is HashMap, but the stored LinkedHashMap is returned, so iteration
	 * keeps insertion order.
	 */
	public HashMap<String, Integer> getResult() {
		return result;
	}

	public void setResult(LinkedHashMap<String, Integer> result) {
		this.result = result;
	}
}
