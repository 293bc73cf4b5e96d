/*
 * Makes a single phone-number input the whole dialer tab, themed through ActivityUtil before the
 * view is built.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.util.ActivityUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;

/** The dialer screen: the number to call, which the call log fills in through setNumber. */
public class ITelMobileDialerGUI extends BaseActivity {
    EditText numberField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.applyTheme(this);
        numberField = new EditText(this);
        numberField.setInputType(InputType.TYPE_CLASS_PHONE);
        setContentView(numberField);
    }

    public void setNumber(String number) {
        numberField.setText(number);
        // Puts the cursor after the last digit so that further typing appends. It can only be
        // called after onCreate has created the field.
        numberField.setSelection(number.length());
    }
}
