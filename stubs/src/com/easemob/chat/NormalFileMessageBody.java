// Stand-in for the chat SDK's NormalFileMessageBody: the body of a file message.
package com.easemob.chat;

import java.io.File;

import android.os.Parcel;
import android.os.Parcelable;

public class NormalFileMessageBody extends FileMessageBody {

	public static final Parcelable.Creator<NormalFileMessageBody> CREATOR = new Parcelable.Creator<NormalFileMessageBody>() {
		public NormalFileMessageBody createFromParcel(Parcel in) {
			return new NormalFileMessageBody(in.readString(), in.readString(), in.readString(), in.readString());
		}

		public NormalFileMessageBody[] newArray(int size) {
			return new NormalFileMessageBody[size];
		}
	};

	public NormalFileMessageBody(File file) {
		this(file.getName(), file.getAbsolutePath(), null, "");
	}

	NormalFileMessageBody(String fileName, String localUrl, String remoteUrl, String secret) {
		this.fileName = fileName;
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
		this.secret = secret;
	}
}
