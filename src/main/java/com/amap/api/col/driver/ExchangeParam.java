/*
 * Wraps a single ExchangeMessage so it can travel in a Parcel. writeToParcel stores it as a nested
 * Parcelable. The Parcel constructor, reached through CREATOR, reads it back with
 * ExchangeMessage's class loader. getParams can return null when the wrapper was built with null.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

public final class ExchangeParam implements Parcelable, Cloneable {
	
	private ExchangeMessage params;
	
	public final ExchangeMessage getParams() {
		return params;
	}

	public ExchangeParam(ExchangeMessage params) {
		this.params = params;
	}
	
	protected ExchangeParam(Parcel in) {
		params = in.readParcelable(ExchangeMessage.class.getClassLoader());
	}
	
	public static final Creator<ExchangeParam> CREATOR = new Creator<ExchangeParam>() {
		@Override
		public ExchangeParam createFromParcel(Parcel in) {
			return new ExchangeParam(in);
		}
		
		@Override
		public ExchangeParam[] newArray(int size) {
			return new ExchangeParam[size];
		}
	};
	
	@Override
	public final int describeContents() {
		return 0;
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(params, flags);
	}
}
