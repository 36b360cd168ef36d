package kr.e777.vugera;

/**
 * 3초 안에 연속으로 누른 횟수를 세는 핸들러
 */
public class HiddenSettingPressHandler {
	/**
	 * Start of the current 3-second window. Starting at 0 means the first press always opens a new
	 * window.
	 */
	private long hiddenKeyPressedTime = 0; //연속으로 눌렀을 때 횟수를 확인하는 기준 시간값 셋팅
	
	/**
	 * 연속으로 누른 횟수를 체크하는 함수
	 * @return 연속으로 누른 횟수
	 */
	public int onHiddenBtn(int checkCnt){
    	//이전 시간의 3초가 지나면 초기화
		if(System.currentTimeMillis() > hiddenKeyPressedTime + 3000){
			// A press more than 3 seconds after the window start restarts the window, so this
			// press counts as 1.
			hiddenKeyPressedTime = System.currentTimeMillis(); 
			checkCnt = 0;
		}
		//유효한 시간인 경우 카운트 증가
        if(System.currentTimeMillis() <= hiddenKeyPressedTime + 3000){
        	checkCnt++;
        }
        
        return checkCnt;
	}
}
