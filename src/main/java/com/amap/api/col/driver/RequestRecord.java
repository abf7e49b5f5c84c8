/*
 * Holds the timing and outcome of one network request (host, IP, phase, network type, error text,
 * extra) and moves it between processes as a Parcel. Two separate time pairs are kept:
 * startTime/endTime feed getDuration and beginTimestamp/endTimestamp feed getLatency. Each getter
 * returns 0 when its pair is unset or reversed.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 此类实现Parcelable接口
 */
public final class RequestRecord implements Parcelable {
	private String host;// 请求主机
	private String ip;// 主机IP
	private String phase = "first";// 请求阶段，默认 first
	private String network = "";// 网络类型
	private long startTime = 0;// 请求开始时间
	private long endTime = 0;// 请求结束时间
	private long beginTimestamp = 0;// 开始时间戳
	private long endTimestamp = 0;// 结束时间戳
	private String extra = "";//额外信息
	private String errorMessage = null; // 错误异常信息

	public long getLatency() {
		// Clamps to 0 when the end is not after the begin, e.g. begin 1500 and end 1200 gives 0
		// rather than -300; both default to 0, so an unset pair also gives 0.
		return (endTimestamp - beginTimestamp) > 0 ? (endTimestamp - beginTimestamp) : 0;
	}

	public String getExtra() {
		return this.extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setBeginTimestamp(long beginTimestamp) {
		this.beginTimestamp = beginTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPhase() {
		return this.phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public String getNetwork() {
		return this.network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public long getDuration() {
		// Same clamp as getLatency but on startTime/endTime: start 100 and end 350 gives 250, and
		// equal values give 0.
		if (endTime <= startTime)
			return 0;

		return endTime - startTime;
	}

	public static final Creator<RequestRecord> CREATOR = new Creator<RequestRecord>() {
		@Override
		public RequestRecord createFromParcel(Parcel p) {
			// Reads fields in exactly the order writeToParcel writes them: five strings, four
			// longs, then extra; changing one side without the other shifts every later field.
			RequestRecord record = new RequestRecord();
			record.setHost(p.readString());
			record.setIp(p.readString());
			record.setPhase(p.readString());
			record.setNetwork(p.readString());
			record.setErrorMessage(p.readString());
			record.setStartTime(p.readLong());
			record.setEndTime(p.readLong());
			record.setBeginTimestamp(p.readLong());
			record.setEndTimestamp(p.readLong());
			record.setExtra(p.readString());
			return record;
		}

		@Override
		public RequestRecord[] newArray(int size) {
			return new RequestRecord[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int parcelableFlags) {
		// Any Throwable raised while writing is swallowed here and not reported.
		try {
			p.writeString(host);
			p.writeString(ip);
			p.writeString(phase);
			p.writeString(network);
			p.writeString(errorMessage);
			p.writeLong(startTime);
			p.writeLong(endTime);
			p.writeLong(beginTimestamp);
			p.writeLong(endTimestamp);
			p.writeString(extra);
		}catch(Throwable e) {}
	}
}
