/*
 * Holds one phone-book entry for the contact screens; the setters fill it in, and the list sorts
 * it by its sort letters.
 */
package com.ts.hongmenyan.user.im.model;

/**
 * A phone-book entry with a valid mobile number. sortLetters holds the initials of the name's
 * pinyin, which order the list and pick its section.
 */
public class Contact {
    private int contactId;
    private String name;
    private String phoneNumber;
    private String sortKey;
    private long photoId;
    private String lookupKey;
    private String formattedNumber;
    private boolean checked;
    /**
     * Read by PinyinComparator: a null value or a non-letter start puts the entry last, and
     * because case is ignored "zs" and "ZS" compare as equal.
     */
    private String sortLetters;

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
