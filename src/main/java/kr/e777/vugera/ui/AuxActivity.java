/*
 * Shows the external input screen on the shared base layout and switches between its own bottom
 * bar and the base volume bar. Tapping the screen shows the input bar, the volume button brings
 * back the base bar, and home finishes every tracked activity before it starts the main screen.
 */
package kr.e777.vugera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.e777.vugera.R;

// 단자기능
public class AuxActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Added before super.onCreate so a home action on any screen can finish this one too.
		actList.add(this); //엑티비티 추가
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_aux);
		findViewById(R.id.aux_layout).setOnClickListener(this);
		findViewById(R.id.aux_home).setOnClickListener(this);
		findViewById(R.id.aux_vol).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first so the shared volume, plus, minus and close buttons keep
		// working here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aux_layout:
			findViewById(R.id.aux_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setVisibility(View.GONE);
			break;
		case R.id.aux_vol:
			findViewById(R.id.aux_bottom).setVisibility(View.GONE);
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			break;
		case R.id.aux_home:
			for (int i = 0; i <actList.size(); i++) { // 모든 액티비티 벗어나기 
				actList.get(i).finish();
			}
			Intent intent = new Intent(mCtx, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
