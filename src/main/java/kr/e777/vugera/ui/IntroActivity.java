/*
 * Shows the intro layout, then posts a message whose handler opens the start screen chosen in the
 * saved setting and finishes itself, so the intro does not stay on the back stack.
 */
package kr.e777.vugera.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import kr.e777.vugera.R;

public class IntroActivity extends BaseActivity{
	
	private Context mCtx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_intro);
		
		mCtx=this;
		
		
		// Values 0 and 1 both open MainActivity, 2 opens DmbActivity and 3 opens TripActivity; any
		// other value starts nothing, but finish still runs.
		Handler introHandler = new Handler(){
	        @Override
            public void handleMessage(Message msg) {
	        	super.handleMessage(msg);
	        	
	        	if(pref.getSetupFunctionStartMenu()==0){
	        		startActivity(new Intent(mCtx,MainActivity.class));
	        	}else if(pref.getSetupFunctionStartMenu()==1){
	        		startActivity(new Intent(mCtx,MainActivity.class));
	        	}else if(pref.getSetupFunctionStartMenu()==2){
	        		startActivity(new Intent(mCtx,DmbActivity.class));
	        	}else if(pref.getSetupFunctionStartMenu()==3){
	        		startActivity(new Intent(mCtx,TripActivity.class));
	        	}
	        	finish();	
            }
        };
        
        // Even with zero delay, the message is queued on the main looper, so the screen switch
        // runs only after onCreate returns.
        introHandler.sendEmptyMessageDelayed(0, 0);
	}

}
