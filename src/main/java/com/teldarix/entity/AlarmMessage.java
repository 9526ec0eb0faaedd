/*
 * Turns a server AlarmInfo record into a serializable alarm entry. The constructor copies the
 * device and alarm ids, the raw time text and the extra info, and parses that time into a
 * Calendar. It also resolves the event code into a readable name through string resources. getDate
 * and getTime split the raw time text at spaces.
 */
package com.teldarix.entity;

import android.content.Context;

import com.Player.web.response.AlarmInfo;
import com.teldarix.R;
import com.utils.Utils;

import java.io.Serializable;
import java.util.Calendar;

public class AlarmMessage implements Serializable {
	private static final long serialVersionUID = 5631869580223337065L;
	/**
	 * The constructor never sets devName, so it stays empty unless a caller assigns it.
	 */
	public String devId = "";
	public String devName = "";
	public String alarm_time = "";
	public int eventType;
	public String eventName = "";
	public String alarmInfo = "";
	public String alarm_id;
	public String dev_alarm_id = "";
	/**
	 * Replaced in the constructor by whatever Utils.parseToCalendar returns for alarm_time.
	 */
	public Calendar alarmDate = Calendar.getInstance();;


	public AlarmMessage(Context con, AlarmInfo info) {
		devId = info.dev_id;
		alarm_time = info.alarm_time;
		alarmDate = Utils.parseToCalendar(alarm_time);
		eventType = info.alarm_event;
		alarm_id = info.alarm_id;
		eventName = toMessage(con,eventType);
		alarmInfo = info.alarm_info;
		dev_alarm_id = info.dev_alarm_id;
	}
	/**
	 * Codes not listed, including 0 and negatives, fall through to the motion text; e.g. 30 gives
	 * alarminfo_person and 2 gives alarminfo_move.
	 */
	public String toMessage(Context con, int type) {
		if (type == 3) {
			return con.getString(R.string.alarminfo_video_cover);
		} else if (type == 1) {
			return con.getString(R.string.alarminfo_equipment);
		} else if (type == 4) {
			return con.getString(R.string.alarminfo_video_lose);
		} else if (type == 5) {
			return con.getString(R.string.alarminfo_probe);
		} else if (type == 30) {
			return con.getString(R.string.alarminfo_person);
		} else if (type == 31) {
			return con.getString(R.string.alarminfo_vehicle);
		} else if (type == 17) {
			return con.getString(R.string.alarminfo_face_recognition);
		} else if (type == 26) {
			return con.getString(R.string.temperature_detected);
		} else if (type == 44) {
			return con.getString(R.string.radar_alarm);
		} else if (type == 45) {
			return con.getString(R.string.radar_pic_alarm);
		} else if (type == 46) {
			return con.getString(R.string.electric_fence_alarm);
		} else if (type == 47) {
			return con.getString(R.string.keep_watch_alarm);
		} else if (type == 48) {
			return con.getString(R.string.video_alarm);
		}else {
			return con.getString(R.string.alarminfo_move);
		}
	}

	/**
	 * Only the text changes here; alarmDate is not parsed again.
	 */
	public void setAlarm_time(String alarm_time){
		this.alarm_time=alarm_time;
	}

	/**
	 * Takes the text before the first space. getTime takes the text between the first and second
	 * space and throws ArrayIndexOutOfBoundsException when alarm_time holds no space.
	 */
	public String getDate() {
		return alarm_time.split(" ")[0];
	}

	public String getTime() {
		return alarm_time.split(" ")[1];
	}

	@Override
	public String toString() {
		return "AlarmMessage{" +
				"devId='" + devId + '\'' +
				", devName='" + devName + '\'' +
				", eventType=" + eventType +
				", alarm_time='" + alarm_time + '\'' +
				", eventName='" + eventName + '\'' +
				", alarmInfo='" + alarmInfo + '\'' +
				", alarm_id='" + alarm_id + '\'' +
				", alarmDate=" + alarmDate +
				'}';
	}
}
