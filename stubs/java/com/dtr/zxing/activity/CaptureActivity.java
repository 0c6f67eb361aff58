/*
 * Stand-in for CaptureActivity of zxing's capture module (com.dtr.zxing.activity), which the
 * registry does not serve. The camera is a device, so the scanned text and its format are typed in
 * (children 0 and 1 of the content, the format preset to QR_CODE); the button (child 2) starts
 * rocks.wubo.activity.ProductInformationActivity with the String extras "qrtype" (the format) and
 * "qrcode" (the text), as a scan would, and finishes.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setHint("扫描内容");
        final EditText format = new EditText(this);
        format.setHint("码制");
        format.setText("QR_CODE");
        Button scan = new Button(this);
        scan.setText("确定");
        root.addView(text);
        root.addView(format);
        root.addView(scan);
        setContentView(root);

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(CaptureActivity.this, "rocks.wubo.activity.ProductInformationActivity");
                intent.putExtra("qrtype", format.getText().toString());
                intent.putExtra("qrcode", text.getText().toString());
                startActivity(intent);
                finish();
            }
        });
    }
}
