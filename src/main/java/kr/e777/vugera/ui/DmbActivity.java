/*
 * Shows only the shared base screen, since no content layout is inflated into it.
 */
package kr.e777.vugera.ui;

import android.os.Bundle;

public class DmbActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
