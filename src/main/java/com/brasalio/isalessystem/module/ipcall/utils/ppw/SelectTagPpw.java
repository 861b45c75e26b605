/*
 * Shows a full-screen popup from the select_tag_ppw layout, holding two radio groups and a note
 * field, and hands the user's picks to an OnSelectTagCommitListener. The constructor wires the
 * commit button and the dismiss area the same way. Each click reads the checked text of both
 * groups and the trimmed note, passes them to the listener if one is set, then closes the popup.
 * The listener has to be set before the click for the choice to go anywhere. show places the popup
 * at the bottom of the given parent view.
 */
package com.brasalio.isalessystem.module.ipcall.utils.ppw;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.ipcall.utils.listener.OnSelectTagCommitListener;

/**
 * After a call: the popup where the staff member tags the call, picks the customer's progress and
 * writes a note. Commit and dismiss both hand the choice on.
 */
public class SelectTagPpw extends PopupWindow {
    private final RadioGroup tagGroup;
    private final RadioGroup progressGroup;
    private final EditText noteEdt;
    private OnSelectTagCommitListener onSelectTagCommitListener;

    /** type: the kind of call the tags are for (1, an internet call). */
    public SelectTagPpw(Activity context, int type) {
        super(context);
        // Inflated with a null parent, so the root's layout_ sizes are not used; the popup's own
        // width and height set below decide its size.
        View view = context.getLayoutInflater().inflate(R.layout.select_tag_ppw, null);
        tagGroup = view.findViewById(R.id.select_tag_ppw_tag_rg);
        progressGroup = view.findViewById(R.id.select_tag_ppw_progress_rg);
        noteEdt = view.findViewById(R.id.select_tag_ppw_note_edt);
        view.findViewById(R.id.select_tag_ppw_commit_btn).setOnClickListener(v -> {
            if (onSelectTagCommitListener != null) {
                onSelectTagCommitListener.OnselectTagCommit(checked(tagGroup), checked(progressGroup), noteEdt.getText().toString().trim());
            }
            // The popup closes whether or not a listener was set, so a click without a listener
            // just drops the choice.
            dismiss();
        });
        view.findViewById(R.id.select_tag_ppw_dismiss_ll).setOnClickListener(v -> {
            if (onSelectTagCommitListener != null) {
                onSelectTagCommitListener.OnDismissClick(checked(tagGroup), checked(progressGroup), noteEdt.getText().toString().trim());
            }
            dismiss();
        });
        setContentView(view);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // Focusable so the note field can take keyboard input and a back press closes the popup.
        setFocusable(true);
        setAnimationStyle(R.style.QRCodeAnim);
        // A fully transparent background, so only the layout's own drawing shows over the screen
        // beneath.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Returns "" when nothing in the group is checked: getCheckedRadioButtonId gives -1 then, and
     * findViewById finds no view for that id.
     */
    private static String checked(RadioGroup group) {
        RadioButton button = group.findViewById(group.getCheckedRadioButtonId());
        return button == null ? "" : button.getText().toString();
    }

    public void setOnSelectTagCommitListener(OnSelectTagCommitListener onSelectTagCommitListener) {
        this.onSelectTagCommitListener = onSelectTagCommitListener;
    }

    public void show(View parentView) {
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
