/*
 * Builds a form dialog with one labelled text field for each entry of the given map. The map key
 * is the label and hint, and the map value is the field id. Each field's watcher copies its text
 * into formData under that id as the user types. onCreate attaches formData and the edit-text list
 * to the save button as tags, so a save listener can read them from the clicked view. Save and
 * cancel dismiss unless other listeners are set, and those must be set before onCreate runs,
 * because that is where they are attached.
 */
package com.garnetec.digitalscale.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublicFormDialog extends AbstractDialog {

    TextView save;
    TextView cancel;
    LinearLayout formLayout;
    /**
     * Holds only fields the user has typed in. An untouched field has no entry, a cleared one maps
     * to an empty string, and two fields with the same id share one entry.
     */
    public Map<String, String> formData = new HashMap<>();
    /**
     * Insertion order is kept, so fields appear in the caller's map order.
     */
    public Map<String, String> formFields = new LinkedHashMap<>();
    public LinearLayout formContentLayout;
    public List<EditText> formItemList = new ArrayList<>();
    /**
     * 用于加载表单项的 Context：优先宿主 Context，否则为 Dialog 自身的 Context。
     */
    private Context context;
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener saveClickListener = defaultClickListener;
    private View.OnClickListener cancelClickListener = defaultClickListener;


    public PublicFormDialog(Map<String, String> fields) {
        this(fields, null);
    }

    /**
     * @param fields    字段映射
     * @param hostContext 宿主界面 Context；传 null 则使用 {@link MyApplication#getCurrentActivity()}
     */
    public PublicFormDialog(Map<String, String> fields, @Nullable Context hostContext) {
        // The host activity is resolved before super runs, because the base class needs it for the
        // window and for its finishing checks.
        super(resolveHostActivity(hostContext));
        formFields.putAll(fields);
        context = hostContext == null ? getContext() : hostContext;
    }

    private static Activity resolveHostActivity(@Nullable Context hostContext) {
        Context c = hostContext;
        if (c != null) {
            // Unwraps ContextWrapper layers until an Activity turns up. The null and self checks
            // stop a wrapper whose base is missing or is itself from looping forever. A context
            // without an Activity falls through to the current activity.
            while (c instanceof ContextWrapper) {
                if (c instanceof Activity) {
                    return (Activity) c;
                }
                Context next = ((ContextWrapper) c).getBaseContext();
                if (next == null || next == c) {
                    break;
                }
                c = next;
            }
        }
        Activity cur = MyApplication.getInstance().getCurrentActivity();
        if (cur != null) {
            return cur;
        }
        throw new IllegalStateException("PublicFormDialog: no Activity (context / currentActivity 均为空)");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        save = (TextView) findViewById(R.id.btn_save_notice);
        cancel = (TextView) findViewById(R.id.btn_chancel_notice);
        formLayout = (LinearLayout) findViewById(R.id.ll_form);
        // A fresh list on each create. The tag set below points to this list, and buildFormLayout
        // fills it.
        formItemList = new ArrayList<>();
        formContentLayout = buildFormLayout(formFields);
        formLayout.addView(formContentLayout);
        save.setTag(R.id.dialog_form_data, formData);
        save.setTag(R.id.dialog_form_field, formItemList);
        save.setOnClickListener(saveClickListener);
        cancel.setOnClickListener(cancelClickListener);

        // 去掉系统 Dialog 顶部的默认分割线
        if (context != null) {
            // Looks up the platform's titleDivider id by name. A result of 0 means no such id
            // exists, and nothing is hidden.
            int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            if (dividerId != 0) {
                View divider = findViewById(dividerId);
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    public LinearLayout buildFormLayout(Map<String, String> fields) {
        LinearLayout layout = new LinearLayout(MyApplication.getInstance().getCurrentActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 30;
        layoutParams.rightMargin = 10;
        layoutParams.bottomMargin = 40;
        layoutParams.gravity = 4;
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);

        for (Map.Entry<String, String> e : fields.entrySet()) {
            // Items inflate with the resolved context, while the container uses the current
            // activity.
            View item = LayoutInflater.from(context).inflate(R.layout.dialog_form_item, null);

            TextView title = item.findViewById(R.id.dialog_form_title);
            title.setText(e.getKey());

            EditText edit = item.findViewById(R.id.dialog_form_edit);
            edit.setHint("请输入" + e.getKey());

            // The map value and the label are passed in that order, as fieldKey and fieldName.
            applyInputTypeForField(edit, e.getValue(), e.getKey());

            edit.setTag(R.id.dialog_form_field, e.getValue());
            edit.addTextChangedListener(new EditDialogTextWatcher(edit));
            formItemList.add(edit);

            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.topMargin = 20;
            item.setLayoutParams(itemLayoutParams);

            layout.addView(item);
        }
        return layout;
    }

    private static void applyInputTypeForField(EditText edit, String fieldKey, String fieldName) {
        // The password check comes first. A field whose id is password, or whose label contains
        // 密码, is masked even if the number check would also match. The id number gives digits
        // only, and anything else gets plain text.
        if ("password".equals(fieldKey) || (!TextUtils.isEmpty(fieldName) && fieldName.contains("密码"))) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return;
        }
        if ("number".equals(fieldKey)) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            return;
        }
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Only works after onCreate, because save and cancel are looked up there.
     */
    public void setSaveText(String text) {
        save.setText(text);
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    /**
     * 拦截返回键：弹窗显示时不关闭
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events, both down and up, skip super, so the dialog's default back handling
        // does not run. The result is false while the dialog is showing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return !isShowing();
        }
        return super.dispatchKeyEvent(event);
    }

    public void setCancelListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setSaveListener(View.OnClickListener saveClickListener) {
        this.saveClickListener = saveClickListener;
    }

    @Override
    public int getContentView() {
        return R.layout.dialog_form;
    }

    class EditDialogTextWatcher implements TextWatcher {
        private EditText editText;

        public EditDialogTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The field id that buildFormLayout stored in the tag becomes the formData key.
            String field = (String) editText.getTag(R.id.dialog_form_field);
            formData.put(field, charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
