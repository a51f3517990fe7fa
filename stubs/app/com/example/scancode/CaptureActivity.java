// Stand-in for the scanner library's capture screen (com.example.scancode.CaptureActivity), which
// reads a QR code with the camera. There is no camera here: the user types the text a scan would
// have read into the EditText R.id.code; OK (R.id.text_sdsr) finishes with RESULT_OK and the text
// as extra "QRCode"; back cancels.
package com.example.scancode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdsr);
		findViewById(R.id.text_sdsr).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("QRCode", ((EditText) findViewById(R.id.code)).getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
