/*
 * Shows a dialog-like screen where the user picks or types a credit amount and then opens
 * BankActivity to pay it. The amount is passed through the static field amount rather than an
 * intent extra. The payment screen's result is passed back to this screen's caller, and then this
 * screen closes.
 */
package galnora.audiobook.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import galnora.audiobook.R;

public class IncreaseCredit extends AppCompatActivity implements View.OnClickListener {

    EditText creditEdit;
    /**
     * Starts as the "remain" extra and is later overwritten with the amount the user enters.
     */
    int remain;
    private Context mContext = IncreaseCredit.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_increase_credit);
        // A touch outside the window does not close the screen; only cancel or a payment result
        // does.
        setFinishOnTouchOutside(false);
        SetupView();
    }


    private void SetupView() {
        if (getIntent().getExtras() != null)
            remain = getIntent().getExtras().getInt("remain", 0);

        creditEdit = findViewById(R.id.edit_credit);

        // The sign is dropped, so a remain of -15000 prefills 15000; a missing extra or 0 leaves
        // the field empty.
        if (remain != 0)
            creditEdit.setText(String.valueOf(Math.abs(remain)));
        else
            creditEdit.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code used when opening the bank payment screen
        if (requestCode == 3)
            if (resultCode == RESULT_OK) {
                // The payment outcome is copied to this screen's result, so the caller sees OK or
                // CANCELED.
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
    }

    /**
     * Set just before the payment screen opens, so it holds the last amount sent on.
     */
    public static int amount;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.button_price_1:
                creditEdit.setText("10000");
                break;
            case R.id.button_price_2:
                creditEdit.setText("20000");
                break;
            case R.id.button_price_5:
                creditEdit.setText("50000");
                break;
            case R.id.button_go:
                remain = Integer.valueOf(creditEdit.getText().toString().trim());
                Intent intent=new Intent(mContext,BankActivity.class);
                amount= remain;
                startActivityForResult(intent,3);
                break;
        }
    }
}
