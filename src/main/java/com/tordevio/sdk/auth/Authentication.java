/*
 * Holds one user's session as parsed from the main API's JSON by AuthManager: username, token,
 * device id, a free-form custom JSON object, an optional Drive Axle session and an optional
 * Notice. Most fields have no setters and are filled by Gson's reflective field access, while
 * deviceId and the Drive Axle session can be replaced afterwards. The nested Notice can travel
 * between Android components as a Parcelable and exposes its type as an enum while storing the raw
 * string from the reply.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.UUID;

public class Authentication {
    protected String            username;
    protected String            token;
    protected String            deviceId;
    protected JsonObject        custom;
    protected DriveAxleAuthentication   driveAxleAuthentication;
    protected Notice            notice;

    /**
     * Gson also creates instances through this constructor, so a parsed Authentication gets a
     * random UUID here that is kept unless the JSON supplies device_id.
     */
    public Authentication() {
        deviceId = UUID.randomUUID().toString();
    }

    /**
     * Prints only username and custom, e.g. <Authentication username=a custom={"x":1}>; the token,
     * device id and Drive Axle session are left out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Authentication username=").append(username);
        if (custom != null) {
            sb.append(" custom=").append(custom.toString());
        }
        sb.append(">");
        return sb.toString();
    }

    public String getUsername() {
        return username;
    }

    /**
     * May be used to verify an existing authentication without the need for a password
     */
    public String getToken() {
        return token;
    }

    public JsonObject getCustom() {
        return custom;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    public DriveAxleAuthentication getDriveAxleAuthentication() {
        return driveAxleAuthentication;
    }

    public Notice getNotice() {
        return notice;
    }

    /**
     * Sets the Drive Axle authentication; null clears it.
     */
    public void setDriveAxleAuthentication(DriveAxleAuthentication authentication) {
        driveAxleAuthentication = authentication;
    }

    /**
     * Returns true if the user is authenticated with Drive Axle.
     */
    public boolean isDriveAxleAuthenticated() {
        // Only checks for a non-null object; AuthManager sets it to null after any Drive Axle
        // failure.
        return driveAxleAuthentication != null;
    }

    /**
     * Represents a notice associated with an authentication.
     */
    public static class Notice implements Parcelable {
        /**
         * Android uses this to rebuild a Notice from a Parcel; it delegates to the private Parcel
         * constructor.
         */
        public static Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
            @Override
            public Notice createFromParcel(Parcel source) {
                return new Notice(source);
            }

            @Override
            public Notice[] newArray(int size) {
                return new Notice[size];
            }
        };

        /**
         * Kept as the raw string from the JSON type key rather than the enum, so any value the
         * server sends is preserved.
         */
        protected String type;
        protected String message;
        protected String caption;
        protected String thumbnailUrl;
        protected String adaptiveVideoUrl;
        protected String videoUrl;

        public Notice() {
        }

        public String getMessage() {
            return message;
        }

        public String getCaption() {
            return caption;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getAdaptiveVideoUrl() {
            return adaptiveVideoUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public NoticeType getType() {
            // A missing type and any unrecognised string both map to TEXT, e.g. "audio" gives
            // TEXT; only "video" gives VIDEO.
            if (type == null) {
                return NoticeType.TEXT;
            }
            switch(type) {
                case "video":
                    return NoticeType.VIDEO;
                case "text":
                    return NoticeType.TEXT;
                default:
                    return NoticeType.TEXT;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor below; a
            // new field has to be added at the same position in both.
            dest.writeString(this.type);
            dest.writeString(this.message);
            dest.writeString(this.caption);
            dest.writeString(this.thumbnailUrl);
            dest.writeString(this.adaptiveVideoUrl);
            dest.writeString(this.videoUrl);
        }

        private Notice(Parcel in) {
            // type is assigned directly rather than through setType, so an unrecognised string
            // survives a parcel round trip unchanged.
            this.type = in.readString();
            this.setMessage(in.readString());
            this.setCaption(in.readString());
            this.setThumbnailUrl(in.readString());
            this.setAdaptiveVideoUrl(in.readString());
            this.setVideoUrl(in.readString());
        }
        /**
         * Stores only "video" or "text", so a value set here always reads back through getType as
         * the same enum.
         */
        public void setType(NoticeType type) {
            switch(type) {
                case VIDEO:
                    this.type = "video";
                    break;
                case TEXT:
                    this.type = "text";
                    break;
                default:
                    this.type = "text";
                    break;
            }
        }


        public void setMessage(String message) {
            this.message = message;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public void setAdaptiveVideoUrl(String adaptiveVideoUrl) {
            this.adaptiveVideoUrl = adaptiveVideoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }

    public enum NoticeType {
        TEXT,
        VIDEO
    }
}
