/*
 * Base screen for the library's activities. onCreate colors the status and navigation bars from
 * two overridable getters. The other methods are helpers that subclasses call to open screens with
 * string extras, show toasts, show and hide one lazily created wait dialog, wire click listeners
 * and hide the keyboard. CustomTextWatcher pairs two fields so that a shared view is enabled only
 * while both hold text, with each watcher reading the other's last recorded content; checkInput
 * builds such a pair.
 */
package com.transsion.passort.lib.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.transsion.passort.lib.R;
import com.transsion.passort.lib.StatusBarUtil;
import com.transsion.passort.lib.widget.WaitDialog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first showWaitDialog call and reused after that; it stays null until then,
     * which hideWaitDialog checks for.
     */
    public WaitDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so colors from subclass overrides of the two getters
        // apply before the subclass sets its layout.
        StatusBarUtil.setStatusBarColor(this, getStatusBarColor(), getNavigationBarColor());
    }

    /**
     * Returns a color resource id, not a color value; subclasses override this to change the bar
     * color.
     */
    public int getStatusBarColor() {
        return R.color.page_bg;
    }

    public int getNavigationBarColor() {
        // Defaults to the status bar color, so overriding only getStatusBarColor changes both
        // bars.
        return getStatusBarColor();
    }

    public void warning(String msg) {
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
    }

    public <T> void openActivity(Class<T> target) {
        startActivity(new Intent(this, target));
    }

    public <T> void openActivityForResult(Class<T> target, int reqCode) {
        startActivityForResult(new Intent(this, target), reqCode);
    }

    /**
     * Each pair becomes a string extra keyed by its first value; with a repeated key the later
     * pair wins because putExtra overwrites.
     */
    public <T> void openActivity(Class<T> target, Pair<String, String>... infos) {
        Intent intent = new Intent(this, target);
        for (Pair<String, String> info : infos) {
            intent.putExtra(info.first, info.second);
        }
        startActivity(intent);
    }

    /**
     * Every id must exist in the current layout; otherwise findViewById returns null and
     * setOnClickListener throws.
     */
    public void setViewsClickListener(View.OnClickListener l, int... viewIds) {
        for (int res : viewIds) {
            findViewById(res).setOnClickListener(l);
        }
    }

    /**
     * Unlike the two-argument overload, the target must be a BaseActivity and the method is final;
     * pairs are added in order as string extras.
     */
    @SafeVarargs
    public final <T extends BaseActivity> void openActivityForResult(Class<T> target, int reqCode, Pair<String, String>... data) {
        Intent intent = new Intent(this, target);
        for (Pair<String, String> info : data) {
            intent.putExtra(info.first, info.second);
        }
        startActivityForResult(intent, reqCode);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showWaitDialog() {
        // Does nothing while the activity is finishing.
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = new WaitDialog(this);
            }
            // The isShowing check makes repeated calls harmless, so overlapping requests share a
            // single visible dialog.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * The button keeps its current state until the first edit in either field. For example, typing
     * in code while pwd is still empty disables view, and then typing in pwd enables it.
     */
    public void checkInput(EditText code, EditText pwd, final View view) {
        CustomTextWatcher codeWatcher = new CustomTextWatcher() {
            @Override
            public void action(boolean active) {
                view.setEnabled(active);
            }
        };
        CustomTextWatcher pwdWatcher = new CustomTextWatcher() {
            @Override
            public void action(boolean active) {
                view.setEnabled(active);
            }
        };
        // Both links are needed: a watcher without a partner treats the partner as absent and
        // enables view on its own text alone.
        codeWatcher.setAnother(pwdWatcher);
        pwdWatcher.setAnother(codeWatcher);
        code.addTextChangedListener(codeWatcher);
        pwd.addTextChangedListener(pwdWatcher);
    }

    public void hideWaitDialog() {
        // Dismisses only when a dialog exists, is showing, and the activity is not finishing.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    public void handleBackAction(View backView) {
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A null token is ignored. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with
     * SHOW_FORCED.
     */
    public void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Enables the action only when this field and its paired field both have content.
     */
    public abstract static class CustomTextWatcher implements TextWatcher {

        /**
         * The paired watcher; when null, this watcher decides from its own text alone.
         */
        public CustomTextWatcher another;

        /**
         * Last text seen in afterTextChanged. It is null until the first edit, and the partner
         * treats null as empty.
         */
        public CharSequence content;

        public void setAnother(CustomTextWatcher another) {
            this.another = another;
        }

        public CharSequence getContent() {
            return content;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stored before the decision, so the partner sees this text on its next change.
            content = s;
            if (s != null && s.length() > 0) {
                // Active unless a partner exists and has no text. With this field at "12" and a
                // partner whose content is null, the result is false; with the partner at "ab", it
                // is true.
                boolean active = !(another != null && (another.content == null || another.content.length() <= 0));
                action(active);
            } else {
                action(false);
            }
        }

        public abstract void action(boolean active);
    }
}
