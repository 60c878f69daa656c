package com.meldavo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meldavo.LocalizationManager;

/**
 * Stand-in for the camera code scanner (the camera is a device this host does not have): the
 * code is typed into a field, or handed over in the starting intent under "scanner_result_key",
 * and returned with RESULT_OK under the same key.
 */
public class ScannerActivity extends Activity implements View.OnClickListener {

    public static final String SCANNER_RESULT_KEY = "scanner_result_key";

    private EditText codeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A code in the starting intent is returned at once, without showing the field. Only null
        // is skipped, so an empty code is returned too.
        String code = getIntent().getStringExtra(SCANNER_RESULT_KEY);
        if (code != null) {
            returnCode(code);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeField = new EditText(this);
        Button okButton = new Button(this);
        okButton.setText(LocalizationManager.getString("ok"));
        okButton.setOnClickListener(this);
        layout.addView(codeField);
        layout.addView(okButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        // Returns whatever was typed, including an empty string.
        returnCode(codeField.getText().toString());
    }

    private void returnCode(String code) {
        // The result uses the same key as the starting intent.
        setResult(RESULT_OK, new Intent().putExtra(SCANNER_RESULT_KEY, code));
        finish();
    }
}
