/*
 * Models a response holding an int result and an array of Notice entries, each of which can be
 * written to and read back from a Parcel. A Notice keeps its type as raw text and converts it to
 * NoticeType only when getType is called, so an unrecognised string becomes Unknown instead of
 * failing.
 */
package com.lanlaza.app.common.tracelog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class NotifyAppResponse {

    public static enum NoticeType {
        Text,
        HTML,
        URL,
        Unknown
    }
    public static class Notice implements Parcelable {
        public String type;
        public int flag;
        public int idx;

        public String notice;

        public Notice() {
        }

        /**
         * Reads fields in the order writeToParcel writes them: type, flag, idx, notice. Changing
         * one order without the other shifts every later field.
         */
        public Notice(Parcel in) {
            type = in.readString();
            flag = in.readInt();
            idx = in.readInt();
            notice = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeInt(flag);
            dest.writeInt(idx);
            dest.writeString(notice);
        }

        public NoticeType getType() {
            // Locale.US keeps lowercasing stable under any device locale. For example, " HTML "
            // trims to "html" and maps to HTML. A null type throws here.
            String typeLC = type.toLowerCase(Locale.US).trim();
            if (typeLC.equalsIgnoreCase("txt")) {
                return NoticeType.Text;
            } else if (typeLC.equalsIgnoreCase("html")) {
                return NoticeType.HTML;
            } else if (typeLC.equalsIgnoreCase("url")) {
                return NoticeType.URL;
            } else return NoticeType.Unknown;
        }

        public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
            @Override
            public final Notice createFromParcel(Parcel in) {
                return new Notice(in);
            }

            @Override
            public final Notice[] newArray(int size) {
                return new Notice[size];
            }
        };
    }
    public int result;
    public Notice[] notices;
}
