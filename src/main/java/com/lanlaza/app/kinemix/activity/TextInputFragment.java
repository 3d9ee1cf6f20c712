/*
 * Shows a text field filled from fragment arguments: a hint, initial text, a character limit (100
 * by default) and an optional line limit, with a live "length/limit" counter beneath it. A
 * TextWatcher takes a copy of the text before each edit and puts that copy back when the edit
 * breaks either limit, then refreshes the counter. When the view is created, the root, counter,
 * field and done button fade and slide into place with staggered delays, and the soft keyboard is
 * asked for after 250 ms.
 */
package com.lanlaza.app.kinemix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.fragment.BaseFragment;

/**
 * Text entry screen. Pressing done returns the text as "extra_text" with result
 * Activity.RESULT_OK.
 */
public class TextInputFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shows "length/maxEms", for example "12/100", and is rewritten after every edit.
     */
    TextView countView;
    EditText inputView;
    /**
     * Text as it stood just before the latest edit, written back when that edit breaks a limit.
     */
    String previousText;
    private String hintText;
    private String initialText;
    /**
     * Used as a cap on the character count from length(), not as a width in ems; 100 allows at
     * most 100 characters.
     */
    int maxEms = 100;
    /**
     * Any value of 0 or below, including the default -1, turns the line check off.
     */
    int maxLines = -1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_done:
                Intent intent = new Intent();
                intent.putExtra("extra_text", this.inputView.getText().toString());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // against a container here.
        return layoutInflater.inflate(R.layout.fragment_writer, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        // Arguments are optional; without them the hint and initial text stay null and the limits
        // keep 100 and -1.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.hintText = arguments.getString("extra_hint");
            this.initialText = arguments.getString("extra_text");
            this.maxEms = arguments.getInt("extra_max_ems", 100);
            this.maxLines = arguments.getInt("extra_max_lines", -1);
        }
        this.countView = (TextView) view.findViewById(R.id.input_count);
        this.countView.setAlpha(0.0f);
        // Posting waits until after layout so getHeight() is measured; the counter starts one full
        // height lower and rises in after 200 ms.
        this.countView.post(new Runnable() {
            @Override
            public final void run() {
                TextInputFragment.this.countView.setTranslationY(TextInputFragment.this.countView.getHeight());
                TextInputFragment.this.countView.animate().alpha(1.0f).translationY(0.0f).setInterpolator(new OvershootInterpolator()).setDuration(500).setStartDelay(200).start();
            }
        });
        this.inputView = (EditText) view.findViewById(R.id.input);
        this.inputView.setHint(this.hintText);
        // The initial text is set before the watcher is attached, so it isn't checked against
        // either limit.
        this.inputView.setText(this.initialText);
        this.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // This also runs for the restoring setText below, so after a rejected edit the
                // copy holds the rejected text until the next edit takes a new copy.
                TextInputFragment.this.previousText = charSequence.toString();
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Example: with maxEms 100, pasting 5 characters into a 98-character text gives
                // 103, so the whole paste is undone, the text goes back to 98 characters, and the
                // caret moves to the end.
                if (TextInputFragment.this.inputView.length() > TextInputFragment.this.maxEms) {
                    TextInputFragment.this.inputView.setText(TextInputFragment.this.previousText);
                    TextInputFragment.this.inputView.setSelection(TextInputFragment.this.inputView.length());
                } else if (TextInputFragment.this.maxLines > 0 && TextInputFragment.this.inputView.getLineCount() > TextInputFragment.this.maxLines) {
                    TextInputFragment.this.inputView.setText(TextInputFragment.this.previousText);
                    TextInputFragment.this.inputView.setSelection(TextInputFragment.this.inputView.length());
                }
                // Runs after either branch, so the counter shows the length of the restored text.
                TextInputFragment.this.countView.setText(String.format("%d/%d", TextInputFragment.this.inputView.length(), TextInputFragment.this.maxEms));
            }
        });
        this.inputView.setAlpha(0.0f);
        this.inputView.post(new Runnable() {
            @Override
            public final void run() {
                TextInputFragment.this.inputView.setTranslationY(TextInputFragment.this.inputView.getHeight() / 2);
                TextInputFragment.this.inputView.animate().alpha(1.0f).translationY(0.0f).setInterpolator(new OvershootInterpolator()).setDuration(500).setStartDelay(300).start();
            }
        });
        // The watcher never ran for the initial text, so the counter and caret are set here, with
        // the caret at the end.
        int length = this.inputView.getText().length();
        this.countView.setText(String.format("%d/%d", length, this.maxEms));
        this.inputView.setSelection(length);
        this.inputView.requestFocus();
        this.inputView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // If the fragment has left its activity by now, getActivity() is null, and that
                // exception, like any other from this call, is ignored.
                try {
                    ((InputMethodManager) TextInputFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(TextInputFragment.this.inputView, 0);
                } catch (Exception e) {
                }
            }
        }, 250);
        final Button button = (Button) view.findViewById(R.id.input_done);
        button.setOnClickListener(this);
        button.setAlpha(0.0f);
        button.post(new Runnable() {
            @Override
            public final void run() {
                // Last of the staggered entries: root at 0 ms, counter at 200 ms, field at 300 ms,
                // button at 500 ms.
                button.setTranslationY(button.getHeight() / 2);
                button.animate().alpha(1.0f).translationY(0.0f).setInterpolator(new OvershootInterpolator()).setDuration(500).setStartDelay(500).start();
            }
        });
        view.setAlpha(0.0f);
        view.post(new Runnable() {
            @Override
            public final void run() {
                view.setTranslationY(view.getHeight() / 2);
                view.animate().alpha(1.0f).translationY(0.0f).setInterpolator(new OvershootInterpolator()).setDuration(500).start();
            }
        });
    }
}
