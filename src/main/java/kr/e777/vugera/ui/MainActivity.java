/*
 * Home screen that sends every menu button to one click handler, which launches the other screens.
 * It also builds a clock display from a DigitalClock's text. Each change of that text is split
 * into time, AM/PM marker and weekday, and each part is written to its own text view. The click
 * handler also toggles between the LCD-off overlay and the main layout, and swaps the function
 * button for its sub-menu. After repeated presses on the main layout it opens the system app
 * settings, with the press count kept in mCnt.
 */
package kr.e777.vugera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import kr.e777.vugera.HiddenSettingPressHandler;
import kr.e777.vugera.R;

public class MainActivity extends BaseActivity {
	
	private RelativeLayout 	main_lcd_layout;
	private LinearLayout 	main_layout;
	private TextView 		main_time;
	private TextView 		main_ampm;
	private TextView 		main_week;
	private Button 			main_function;
	private DigitalClock	clock;
	private LinearLayout 	main_function_sub;
	
	/**
	 * Press count for the hidden settings gesture: replaced by the value hiddenSettingPressHandler
	 * returns on each main_layout click, and reset to 0 once settings open.
	 */
	private int mCnt=0;

	private HiddenSettingPressHandler hiddenSettingPressHandler = new HiddenSettingPressHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity in actList before the base class setup runs.
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_main);
		
		findViewById(R.id.main_rearcam).setOnClickListener(this);
		findViewById(R.id.main_setup).setOnClickListener(this);
		findViewById(R.id.main_movie).setOnClickListener(this);
		findViewById(R.id.main_music).setOnClickListener(this);
		findViewById(R.id.main_function_photo).setOnClickListener(this);
		findViewById(R.id.main_function_aux).setOnClickListener(this);
		findViewById(R.id.main_function_carlink).setOnClickListener(this);
		findViewById(R.id.main_function_function).setOnClickListener(this);
		findViewById(R.id.main_function).setOnClickListener(this);
		findViewById(R.id.main_trip).setOnClickListener(this);
		findViewById(R.id.main_navi).setOnClickListener(this);
		// main_layout itself is clickable, so presses on its background feed the hidden settings
		// counter.
		findViewById(R.id.main_layout).setOnClickListener(this);
		
		main_lcd_layout=(RelativeLayout)findViewById(R.id.main_lcd_layout);
		main_layout=(LinearLayout)findViewById(R.id.main_layout);
		main_function_sub=(LinearLayout)findViewById(R.id.main_function_sub);
		main_function=(Button)findViewById(R.id.main_function);
		
		main_time=(TextView)findViewById(R.id.main_time);
		main_ampm=(TextView)findViewById(R.id.main_ampm);
		main_week=(TextView)findViewById(R.id.main_week);
		clock=(DigitalClock)findViewById(R.id.clock);
		
		clock.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {	
				// A token containing a colon is taken as the time and any other token as the AM/PM
				// marker; if several tokens match, the last one wins.
				String[] temp1=s.toString().split(" ");
				String ampmTemp = null;
				String timeTemp = null;
				for(int i=0; i<temp1.length; i++){
					if(temp1[i].contains(":")){
						timeTemp=temp1[i];				
					}else{
						ampmTemp=temp1[i];
					}
				}
				
				if(ampmTemp==null){//24시간 표시에는 오전/오후가 없음
					main_ampm.setText("");
				}else if(ampmTemp.contains("오전") || ampmTemp.contains("오후")){
					main_ampm.setText(ampmTemp.equals("오전")?"AM":"PM");
				}else{
					main_ampm.setText(ampmTemp);
				}
				
				String[] temp2=timeTemp.split(":");
				// The hour is zero-padded and the minutes are kept as text, e.g. "9:05" becomes
				// "09:05".
				String time =String.format("%02d", Integer.parseInt(temp2[0]))+":"+temp2[1];
				main_time.setText(time);
				
				Calendar oCalendar = Calendar.getInstance( );  // 현재 날짜/시간 등의 각종 정보 얻기
			    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0
			    // to 6, e.g. Wednesday's 4 becomes 3; the weekDays lookup maps each index to
			    // itself.
			    int week = oCalendar.get(Calendar.DAY_OF_WEEK)-1; //요일
			    int[] weekDays = {0,  1,  2,  3,  4,  5,  6};
			    week = weekDays[week];
			    switch(week){
			    case 0:
			    	main_week.setText("Sunday");
			    	break;
			    case 1:
			    	main_week.setText("Monday");
			    	break;
			    case 2:
			    	main_week.setText("Tuesday");
			    	break;
			    case 3:
			    	main_week.setText("Wednesday");
			    	break;
			    case 4:
			    	main_week.setText("Thursday");
			    	break;
			    case 5:
			    	main_week.setText("Friday");
			    	break;
			    case 6:
			    	main_week.setText("Saturday");
			    	break;
			    }
			    
			    
			    
			}
		});
		
		// The top bar starts hidden on the home screen.
		findViewById(R.id.top).setVisibility(View.GONE);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// timeSet runs every time the activity returns to the foreground, not only after creation.
		timeSet();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_lcd_off://화면 OFF
			// LCD-off mode shows the overlay and hides both the main layout and the top bar; the
			// next case reverses all three.
			main_lcd_layout.setVisibility(View.VISIBLE);
			main_layout.setVisibility(View.GONE);
			findViewById(R.id.top).setVisibility(View.GONE);
			break;
		case R.id.main_lcd_layout://화면 ON
			main_lcd_layout.setVisibility(View.GONE);
			main_layout.setVisibility(View.VISIBLE);
			findViewById(R.id.top).setVisibility(View.VISIBLE);
			break;
		case R.id.main_layout://안드로이드 세팅
			mCnt = hiddenSettingPressHandler.onHiddenBtn(mCnt);
			// Once the returned count reaches 4, opens the system application settings list and
			// restarts the count from zero.
			if (mCnt >= 4) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
                mCnt = 0;
            }
			break;
		case R.id.main_navi://네비계이션
			Intent intent3=mCtx.getPackageManager().getLaunchIntentForPackage("com.skt.tmap.ku");
			// Navigation launches only when that package has a launch intent; otherwise a long
			// toast reports that it is not installed.
			if(intent3!=null){
				startActivity(intent3);
			}else{
				Toast.makeText(mCtx, "T MAP이 설치되어있지 않습니다.", Toast.LENGTH_LONG).show();
			}
			break;	
		case R.id.main_music://음악
			startActivity(new Intent(mCtx,MusicActivity.class));
			break;
		case R.id.main_function://기능
			// The function button and its sub-menu are shown one at a time; main_function_function
			// switches back.
			main_function.setVisibility(View.GONE);
			main_function_sub.setVisibility(View.VISIBLE);
			break;
		case R.id.main_function_photo://포토뷰어
			startActivity(new Intent(mCtx,PhotoActivity.class));
			break;
		case R.id.main_function_aux://AUX
			startActivity(new Intent(mCtx,AuxActivity.class));
			break;
		case R.id.main_function_function://기능(카링크,AUX,포토뷰어)
			main_function.setVisibility(View.VISIBLE);
			main_function_sub.setVisibility(View.GONE);
			break;
		case R.id.main_trip://트립정보
			startActivity(new Intent(mCtx,TripActivity.class));
			break;
		case R.id.main_movie://동영상
			// A saved movie-warning value of 0 opens MovieNoticeActivity first; any other value
			// opens MovieActivity directly.
			if(pref.getSetupMovieWarning()==0){
				startActivity(new Intent(mCtx,MovieNoticeActivity.class));
			}else{
				startActivity(new Intent(mCtx,MovieActivity.class));
			}
			break;
		case R.id.main_setup://환경설정
			startActivity(new Intent(mCtx,SetupActivity.class));
			break;
		case R.id.main_rearcam://후방카메라
			startActivity(new Intent(mCtx,CameraActivity.class));
			break;
		}
	}
}
