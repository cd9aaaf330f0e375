/*
 * Plain homework record with eleven String fields: teacher and course names and ids, the content,
 * date and id of the homework, an image url, an audio url, a type text and a subject. It is not
 * Serializable. Instances are built either empty and filled through setters, or all at once
 * through the eleven-argument constructor.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * @ClassName LessonHomeworkEntity
 */
public class LessonHomeworkEntity {

	private String empName;
	/**
	 * Ids are kept as text, like every other field here, so no numeric parsing takes place in this
	 * class.
	 */
	private String emp_id;
	private String gcName;
	private String gc_id;
	private String homework_content;
	private String homework_date;
	private String homework_id;
	private String url;
	private String homework_mstype;
	private String homework_subject;
	private String audio;

	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public LessonHomeworkEntity() {
		super();
		
	}
	
	
	
	/**
	 * 
	 * @param empName 老师名字
	 * @param emp_id 老师ID
	 * @param gcName 课程名字
	 * @param homework_content 作业内容
	 * @param homework_date 日期
	 * @param homework_id 作业ID
	 * @param url 图片地址
	 * @param homework_mstype 文字介绍
	 * @param homework_subject 课程标题
	 * @param audio 音频地址
	 */
	public LessonHomeworkEntity(String empName, String emp_id, String gcName,
			String gc_id, String homework_content, String homework_date,
			String homework_id, String url, String homework_mstype,
			String homework_subject, String audio) {
		// All eleven parameters are Strings, so passing them in the wrong order still compiles and
		// silently puts values into the wrong fields. The order here is empName, emp_id, gcName,
		// gc_id, content, date, id, url, mstype, subject, audio.
		super();
		this.empName = empName;
		this.emp_id = emp_id;
		this.gcName = gcName;
		this.gc_id = gc_id;
		this.homework_content = homework_content;
		this.homework_date = homework_date;
		this.homework_id = homework_id;
		this.url = url;
		this.homework_mstype = homework_mstype;
		this.homework_subject = homework_subject;
		this.audio = audio;
	}



	/**
	 * Image address. Unlike the other accessors, this and the audio accessors come first in the
	 * class, but they behave the same.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getEmp_id() {
		return emp_id;
	}

	public void setEmp_id(String emp_id) {
		this.emp_id = emp_id;
	}

	public String getGcName() {
		return gcName;
	}

	public void setGcName(String gcName) {
		this.gcName = gcName;
	}

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public String getHomework_content() {
		return homework_content;
	}

	public void setHomework_content(String homework_content) {
		this.homework_content = homework_content;
	}

	public String getHomework_date() {
		return homework_date;
	}

	public void setHomework_date(String homework_date) {
		this.homework_date = homework_date;
	}

	public String getHomework_id() {
		return homework_id;
	}

	public void setHomework_id(String homework_id) {
		this.homework_id = homework_id;
	}

	public String getHomework_mstype() {
		return homework_mstype;
	}

	public void setHomework_mstype(String homework_mstype) {
		this.homework_mstype = homework_mstype;
	}

	public String getHomework_subject() {
		return homework_subject;
	}

	public void setHomework_subject(String homework_subject) {
		this.homework_subject = homework_subject;
	}

}
