/*
 * Lets the user pick a security question from a string array and enter an answer for it. The
 * stored question index and answer are loaded from LauncherPreferences, and a stored index of -1
 * is shown as the first question. Save requires a non-empty answer: it writes the answer and
 * index, then finishes the activity. An empty answer instead opens a reminder whose OK button
 * finishes without saving. Both dialogs are kept in fields so onDestroy can dismiss them.
 */
package com.zenrinor.launcher.lockapp.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.hideapps.EnableTextView;
import com.zenrinor.launcher.preference.LauncherPreferences;

public class SecuritySettingFragment extends BaseFragment implements View.OnClickListener {
    private EditText answerInput;
    /**
     * Index into the questions array. The picker updates it, but it is persisted only when saving
     * with a non-empty answer.
     */
    private int selectedQuestion;
    private AlertDialog questionDialog;
    private AlertDialog reminderDialog;

    private EnableTextView questionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_lock_security_setting_fragment, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.ll_questions).setOnClickListener(this);
        questionView = (EnableTextView) rootView.findViewById(R.id.question);
        answerInput = (EditText) rootView.findViewById(R.id.input_answer);
        rootView.findViewById(R.id.app_lock_save).setOnClickListener(this);
        int savedQuestion = LauncherPreferences.getInstance().getSecurityQuestionIndex();
        // -1 means no question was stored yet. For example, on first use question 0 is displayed
        // and preselected.
        savedQuestion = savedQuestion == -1 ? 0 : savedQuestion;
        questionView.setText(getResources().getStringArray(R.array.security_settings_questions)[savedQuestion]);
        selectedQuestion = savedQuestion;
        String answer = LauncherPreferences.getInstance().getSecurityQuestionAnswer();
        // The stored answer is prefilled only when non-empty, so the field otherwise stays blank
        // for new input.
        if (!TextUtils.isEmpty(answer)) {
            answerInput.setText(answer);
        }
    }

    private void showQuestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.set_a_security_question);
        int savedQuestion = LauncherPreferences.getInstance().getSecurityQuestionIndex();
        // The preselected item comes from the stored index, not selectedQuestion. A question
        // picked but not yet saved therefore is not highlighted when the dialog reopens.
        builder.setSingleChoiceItems(R.array.security_settings_questions, savedQuestion == -1 ? 0 : savedQuestion, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a question closes the dialog and updates the label at once; nothing is
                // saved until the save button is pressed.
                selectedQuestion = which;
                dialog.dismiss();
                questionView.setText(getResources().getStringArray(R.array.security_settings_questions)[which]);
            }
        });
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show() returns the created dialog, which is kept so onDestroy can dismiss it.
        questionDialog = builder.show();
    }

    public void showReminderDialog() {
        reminderDialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.app_lock_reminder)
        .setMessage(R.string.app_lock_reminder_des)
        .setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK leaves the screen without storing anything; Cancel just closes the reminder
                // so the user can type an answer.
                getActivity().finish();
            }
        })
        .show();
    }

    public EditText getAnswerInput() {
        return answerInput;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_questions:
                showQuestionDialog();
                break;
            case R.id.app_lock_save:
                Editable answer = answerInput.getText();
                // TextUtils.isEmpty only rejects null or zero length, so an answer made of spaces
                // is accepted and saved.
                if (!TextUtils.isEmpty(answer)) {
                    LauncherPreferences.getInstance().setSecurityQuestionAnswer(answer.toString());
                    Toast.makeText(getActivity(), getResources().getString(R.string.security_question_answer_saved), Toast.LENGTH_SHORT).show();
                    // The answer and question index are both written before the activity is asked
                    // to finish.
                    LauncherPreferences.getInstance().setSecurityQuestionIndex(selectedQuestion);
                    getActivity().finish();
                } else {
                    showReminderDialog();
                }
                // The keyboard is hidden in both branches. This still works after finish() because
                // finishing completes asynchronously and the activity and view remain attached
                // here.
                LauncherUtils.hideSoftInput((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), getView());
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing any dialog still showing keeps it from outliving the fragment and leaking its
        // window.
        if (questionDialog != null && questionDialog.isShowing()) {
            questionDialog.dismiss();
        }
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
        }
        super.onDestroy();
    }
}
