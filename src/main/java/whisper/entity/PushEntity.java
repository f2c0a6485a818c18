/*
 * Carries one push message's fields across Android component boundaries as a Parcelable: ids,
 * title, status, two date strings, target, content, two image URLs, a jump code and a URL.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order and with the
 * same types. Parcel data has no field names, so the order is the only thing that ties each value
 * to its field. toString gives a debug dump of most fields.
 */
package whisper.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送实体类
 */

public class PushEntity implements Parcelable {

	private String mId;
	private String mTitle;
	private int mStatus;
	private String mDateCreated;
	private String mDatePush;
	private int mTargetUsers;
	private String mContent;
	private String mMinPushImageUrl;
	private String mMaxPushImageUrl;
	private int mTargetJump;
	private String mUrl;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public String getmDateCreated() {
		return mDateCreated;
	}

	public void setmDateCreated(String mDateCreated) {
		this.mDateCreated = mDateCreated;
	}

	public String getmDatePush() {
		return mDatePush;
	}

	public void setmDatePush(String mDatePush) {
		this.mDatePush = mDatePush;
	}

	public int getmTargetUsers() {
		return mTargetUsers;
	}

	public void setmTargetUsers(int mTargetUsers) {
		this.mTargetUsers = mTargetUsers;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public String getmMinPushImageUrl() {
		return mMinPushImageUrl;
	}

	public void setmMinPushImageUrl(String mMinPushImageUrl) {
		this.mMinPushImageUrl = mMinPushImageUrl;
	}

	public String getmMaxPushImageUrl() {
		return mMaxPushImageUrl;
	}

	public void setmMaxPushImageUrl(String mMaxPushImageUrl) {
		this.mMaxPushImageUrl = mMaxPushImageUrl;
	}

	public int getmTargetJump() {
		return mTargetJump;
	}

	public void setmTargetJump(int mTargetJump) {
		this.mTargetJump = mTargetJump;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	/**
	 * Reads values back in exactly the order writeToParcel writes them: String, String, int,
	 * String, String, int, String, String, String, int, String. Adding or moving a field in one
	 * method but not the other makes every later read pick up the wrong value.
	 */
	public static final Parcelable.Creator<PushEntity> CREATOR = new Creator<PushEntity>() {

		@Override
		public PushEntity createFromParcel(Parcel source) {
			PushEntity sPushEntity = new PushEntity();
			sPushEntity.setmId(source.readString());
			sPushEntity.setmTitle(source.readString());
			sPushEntity.setmStatus(source.readInt());
			sPushEntity.setmDateCreated(source.readString());
			sPushEntity.setmDatePush(source.readString());
			sPushEntity.setmTargetUsers(source.readInt());
			sPushEntity.setmContent(source.readString());
			sPushEntity.setmMinPushImageUrl(source.readString());
			sPushEntity.setmMaxPushImageUrl(source.readString());
			sPushEntity.setmTargetJump(source.readInt());
			sPushEntity.setmUrl(source.readString());
			return sPushEntity;
		}

		@Override
		public PushEntity[] newArray(int size) {
			// Returns an array of nulls of the requested size, as Parcelable.Creator requires.
			return new PushEntity[size];
		}

	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags argument is ignored; null strings are allowed, because writeString and
		// readString carry null through unchanged.
		dest.writeString(mId);
		dest.writeString(mTitle);
		dest.writeInt(mStatus);
		dest.writeString(mDateCreated);
		dest.writeString(mDatePush);
		dest.writeInt(mTargetUsers);
		dest.writeString(mContent);
		dest.writeString(mMinPushImageUrl);
		dest.writeString(mMaxPushImageUrl);
		dest.writeInt(mTargetJump);
		dest.writeString(mUrl);
	}
	
	@Override
	public String toString() {
		// Labels follow the previous value with no separator, giving output such as
		// "mTitle:AmStatus:1mDateCreated:…"; mId is not included.
		StringBuffer buffer = new StringBuffer();
		buffer.append("mTitle:").append(mTitle).append("mStatus:").append(mStatus)
		.append("mDateCreated:").append(mDateCreated).append("mDatePush:").append(mDatePush)
		.append("mTargetUsers:").append(mTargetUsers).append("mContent:").append(mContent)
		.append("mMinPushImageUrl:").append(mMinPushImageUrl).append("mMaxPushImageUrl:").append(mMaxPushImageUrl)
		.append("mTargetJump:").append(mTargetJump).append("mUrl:").append(mUrl);
		String result = new String(buffer);
		return result;
	}

}
