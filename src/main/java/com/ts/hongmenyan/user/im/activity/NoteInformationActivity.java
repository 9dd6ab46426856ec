/*
 * Holds the editable note and the save action. Save is enabled only while the field has text, and
 * it returns a result only when the text differs from the starting value.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

/**
 * Edits a note. The title and starting text come from the "title" and "nickname" extras. The new
 * text is returned in the "data" extra with RESULT_OK.
 */
public class NoteInformationActivity extends BaseActivity {
  private String oldNote;
  private ClearWriteEditText noteet;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_noteinfo;
  }

  @Override
  protected void initViews() {
    String title = getIntent().getStringExtra("title");
    oldNote = getIntent().getStringExtra("nickname");
    setTitleText(title);
    rightTextView.setText(R.string.ac_note_info_save);
    rightTextView.setVisibility(View.VISIBLE);
    noteet = (ClearWriteEditText) findViewById(R.id.notetext);
    noteet.setText(oldNote);
    // Puts the cursor at the end of the starting text.
    noteet.setSelection(noteet.getText().length());
  }

  @Override
  protected void initData() {
    rightTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String newNote = noteet.getText().toString();
        // If the text is unchanged, the click does nothing and the screen stays open.
        if (!oldNote.equals(newNote)) {
          Intent intent = getIntent();
          intent.putExtra("data", newNote);
          setResult(RESULT_OK, intent);
          hideSoftKeyboard();
          finish();
        }
      }
    });
    // This must come after setOnClickListener, which makes the view clickable again; save
    // therefore starts disabled until the first text change.
    rightTextView.setClickable(false);
    noteet.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Clearing the field disables save, and any non-empty text re-enables it.
        if (charSequence.length() == 0) {
          rightTextView.setClickable(false);
        } else {
          rightTextView.setClickable(true);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
  }

  @Override
  protected void initListeners() {

  }
}
