/*
 * Shows a caller-owned, presorted list of phone contacts. Each row has a name and a number, and
 * the first row of each letter gets a letter header. A row's section is the char code of its sort
 * letter, so getPositionForSection and getSectionForPosition work on the same numbers.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.model.Contact;

import java.util.List;

/**
 * Phone contacts, sorted by their initials, with a letter header on the first row of each letter.
 * The list is the caller's, which it fills and sorts in place before notifyDataSetChanged.
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    /**
     * Kept as given, not copied. It must not be null, and the caller's changes appear after
     * notifyDataSetChanged.
     */
    private final List<Contact> contacts;

    public ContactAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts, parent, false);
        }
        Contact contact = contacts.get(position);
        int section = getSectionForPosition(position);
        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        // The header shows only on the first row of its section; this depends on the list being
        // sorted so that each letter's rows are contiguous.
        catalog.setVisibility(position == getPositionForSection(section) ? View.VISIBLE : View.GONE);
        catalog.setText(String.valueOf((char) section));
        ((TextView) convertView.findViewById(R.id.tv_contacts_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.tv_contacts_objectId)).setText(contact.getPhoneNumber());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // No section objects are listed; only the two lookups below are used.
        return new Object[0];
    }

    /** The first row under the letter (A to Z, or '#'), or -1 when there is none. */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan, and it runs for every bound row, so binding costs O(n) per row.
        for (int i = 0; i < contacts.size(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letters = contacts.get(position).getSortLetters();
        // Example: "zhang" gives 'Z' (90), while "1a", an empty string or a null value gives '#'
        // (35).
        char c = letters == null || letters.isEmpty() ? '#' : Character.toUpperCase(letters.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }
}
