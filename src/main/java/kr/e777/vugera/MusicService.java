/*
 * Plays the audio or video files of one folder from a bound service, with a foreground progress
 * notification, and pauses for incoming calls. An activity gets the instance through LocalBinder.
 * It calls setFileList to build the folder's playlist, then NewPlay. LoadMedia resets and prepares
 * the one MediaPlayer, and mediaPrepared seeks to the saved position, starts playback, turns on
 * the equalizer for music and shows the notification. mProgressHandler refreshes that notification
 * every 500 ms and can also skip to the next file. The listeners coordinate through the Prepared,
 * error_check, noti_check and Phone_state fields, and report to other components with broadcasts
 * such as "Music_Start", "Music_Stop" and "Music_Error".
 */
package kr.e777.vugera;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import kr.e777.vugera.ui.MovieActivity;
import kr.e777.vugera.ui.MusicActivity;
import kr.e777.vugera.util.Util;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

@SuppressLint("HandlerLeak")
public class MusicService extends Service {
	/**
	 * The type chooses the extension list, the saved position and path in preferences, and which
	 * activity the notification opens.
	 */
	public final static int TYPEMOVIE        = 1;
	public final static int TYPEMUSIC        = 2;
	/**
	 * PLAYREPEAT1 loops the player, PLAYRANDOM shuffles FileList, and PLAYREPEATALL wraps from the
	 * last file to the first through Next; PLAYORDER stops after the last file.
	 */
	public final static int PLAYORDER        = 1;
	public final static int PLAYRANDOM       = 2;
	public final static int PLAYREPEAT1      = 3;
	public final static int PLAYREPEATALL    = 4;
	
	private MediaPlayer mPlayer              = null;
	private SurfaceHolder mSh;
	
	private int type;
	private String FilePath;
	/**
	 * Position of the current file in FileList, or -1 when getFileList could not find it.
	 */
	private int index;
	private ArrayList<String> FileList;
	/**
	 * Folder-order copy of the playlist; FileList may be a shuffled version of it.
	 */
	private ArrayList<String> FileListOriginal;
	
private int NOTIFICATION_open = 1;
private int NOTIFICATION_close = 0;
/**
 * 1 while the notification is shown and the service runs in the foreground; LoadMedia clears it so
 * the next prepare shows it again.
 */
private int noti_check = 0; 

	private boolean wasPlaying;
	private boolean Prepared;
	/**
	 * Set to 1 only when a ringing call paused playback, so the end of the call resumes only what
	 * the call paused.
	 */
	private int Phone_state = 0;
	/**
	 * Errors since the last load; a nonzero count makes onCompletion do nothing and makes Play
	 * reload the file.
	 */
	private int error_check = 0;
	private int play_option = PLAYORDER;
	private Notification notification;
	/**
	 * The notification's full layout, with title, times and button, as showNotification builds it.
	 * Each later update starts from a copy of it.
	 */
	private RemoteViews notiView;
	
	/**
	 * Registered by NewPlay and Play, removed by Pause and onDestroy, so a call only affects
	 * playback that the user has not paused.
	 */
	PhoneStateListener mCallListener = new PhoneStateListener() {
	    public void onCallStateChanged(int state, String incomingNumber) {
	        switch(state) {
	            case TelephonyManager.CALL_STATE_IDLE:           //전화 끊었을때(통화 종료, 또는 거절)
	                System.out.println("CALL_STATE_IDLE");
	                if(mPlayer != null && Phone_state == 1){
	                	mPlayer.start();
	                	// Removing pending refreshes before sending a new one keeps a single 500
	                	// ms refresh loop running.
	                	mProgressHandler.removeMessages(0);
	                	mProgressHandler.sendEmptyMessageDelayed(0, 500);
	                	Phone_state = 0;
	                }
	                break;
	            case TelephonyManager.CALL_STATE_RINGING:        //전화 울렸을때(전화왔따 상태)
	                System.out.println("CALL_STATE_RINGING");
	                if(mPlayer != null && mPlayer.isPlaying()){
	                	mPlayer.pause();
	                	mProgressHandler.removeMessages(0);
	                	Phone_state = 1;
	                }
	            case TelephonyManager.CALL_STATE_OFFHOOK:        //전화 받았을때
	                System.out.println("CALL_STATE_OFFHOOK");
	                break;
	        }
	    }
	};
	
	private TelephonyManager mTelMan;
	private VUGERASharedPrefHelper pref;
	
	private final IBinder mBinder = new LocalBinder();
	private NotificationManager mNM;
	private Equalizer mEqualizer;
	/**
	 * MediaPlayer calls onCompletion after an onError that returns false, so the error_check test
	 * keeps a failed file from being treated as finished.
	 */
	MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if(error_check == 0)
			{
				mPlayer.pause();
				if(type == TYPEMUSIC)
					mEqualizer.setEnabled(false);
				
				if(noti_check == 1){
     				startForeground(NOTIFICATION_close, notification);
    				noti_check = 0;
     			}
				mProgressHandler.removeMessages(0);
				
				// Position 0 makes the next load of this type start from the beginning.
				SavePosition(0);
				sendBroadcast(new Intent("Music_Stop"));
				// Example: with five files, index 4 and PLAYORDER, playback stops; under
				// PLAYREPEATALL, Next wraps index to 0.
				if((FileList.size()-1 != index) || play_option != PLAYORDER )
					Next();
			}
		}
	};
	MediaPlayer.OnPreparedListener mediaPrepared = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			try{
	            Prepared = true;
				// Resumes where SavePosition last left this type, or at 0 after a completion or a
				// file change.
				mp.seekTo(LoadPosition());
				mp.start();
				
				if(type == TYPEMUSIC)
					setEqualizer();
				
				if(noti_check == 0){
					showNotification();
					startForeground(NOTIFICATION_open, notification);
					mNM.notify(NOTIFICATION_open, notification);
					noti_check = 1;
				}
				
				// One second later it restarts the progress loop and broadcasts "Music_Start".
				new Handler().postDelayed(new Runnable() {//핸들러 사용
					@Override
					public void run() {
						mProgressHandler.removeMessages(0);
						mProgressHandler.sendEmptyMessageDelayed(0, 500);
						sendBroadcast(new Intent("Music_Start"));
					}
				}, 1000);
			}catch(IllegalStateException e){
				mPlayer.release();
				mPlayer = null;
				mPlayer = new MediaPlayer();
		        mPlayer.setOnCompletionListener(mOnComplete);
		        mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
		        mPlayer.setOnErrorListener(mOnError);
		        mPlayer.setOnPreparedListener(mediaPrepared);
				if(mEqualizer != null){
					mEqualizer.release();
					mEqualizer = null;
				}
				sendBroadcast(new Intent("Music_Error"));
			}
		}
	};
	
	MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Counted before anything else, so the completion that follows is ignored and Play
			// reloads rather than resumes.
			error_check++;
			mPlayer.release();
			mPlayer = null;
			mPlayer = new MediaPlayer();
	        mPlayer.setOnCompletionListener(mOnComplete);
	        mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
	        mPlayer.setOnErrorListener(mOnError);
	        mPlayer.setOnPreparedListener(mediaPrepared);
			// The equalizer was bound to the released player's session; the next prepare makes a
			// new one.
			if(mEqualizer != null){
				mEqualizer.release();
				mEqualizer = null;
			}
	        
			mProgressHandler.removeMessages(0);
			sendBroadcast(new Intent("Music_Error"));
			// For a video, a toast is shown and message 1 is sent after 5000 ms, so the handler
			// skips to the next file.
			if(type == TYPEMOVIE){
				Toast.makeText(MusicService.this, "재생이 불가능한 동영상 입니다.", Toast.LENGTH_LONG).show();
				 mProgressHandler.removeMessages(1);
				 mProgressHandler.sendEmptyMessageDelayed(1, 5000);//5000 = 5sec
			}
			
			// Leaves the foreground state so the notification can be shown again by the next
			// successful prepare.
			if(noti_check == 1){
 				startForeground(NOTIFICATION_close, notification);
 				noti_check = 0;
 			}
				
			return false;
		}
	};
	
	/**
	 * Resumes after a seek only if WasPlaying recorded that the player was playing, so callers
	 * must call WasPlaying before SeekTo.
	 */
	MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (wasPlaying)
				Play();
		}
	};

	/**
	 * Message 0 clones notiView, fills in the progress bar and current time, posts it, schedules
	 * itself again in 500 ms and broadcasts "Handler". Message 1 moves to the next file.
	 */
	Handler mProgressHandler = new Handler() {
        public void handleMessage(Message msg) {  // Handler 에서 처리하는 메세지
        	if(msg.what == 0){
        	   try{
	        		RemoteViews contentiew = notiView.clone();
	        		contentiew.setProgressBar(R.id.noti_progress, mPlayer.getDuration(), mPlayer.getCurrentPosition(), false);
	        		contentiew.setTextViewText(R.id.noti_curTime, getCurTime());
	        		notification.contentView = contentiew;
	        		mNM.notify(NOTIFICATION_open, notification);
	        		mProgressHandler.sendEmptyMessageDelayed(0, 500);
	        		sendBroadcast(new Intent("Handler"));
        	   }catch(java.lang.NullPointerException e){
        		   	System.out.println("sjw MusicService : " + e);
        	   }
            }else if(msg.what == 1){
            	Next();
            }
        }
    };
	
	// 컴포넌트(Activity 또는 BroadcastReceiver)가 이 서비스를 만들 때 최초로 호출
    @Override
	public void onCreate() {
    	Log.e("service", "Createservice");
    	// One player serves the whole service; every replacement gets the same four listeners as
    	// here.
    	mPlayer = new MediaPlayer();
    	
        mPlayer.setOnCompletionListener(mOnComplete);
        mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
        mPlayer.setOnErrorListener(mOnError);
        mPlayer.setOnPreparedListener(mediaPrepared);
        
        IntentFilter intentFilter = new IntentFilter();
        // "noti_pause" is the broadcast sent by the notification's button.
        intentFilter.addAction("noti_pause");
        registerReceiver(mRecevier,intentFilter);
        
        if(pref==null){
        	pref = VUGERASharedPrefHelper.getInstance(MusicService.this);
        }
        
        mTelMan = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    }
    
	/**
	 * Reset, set the source, reattach any stored surface, then prepare synchronously. Failures are
	 * printed and swallowed, leaving Prepared false, and the method always returns true.
	 */
	private boolean LoadMedia(Uri uri) {
		System.out.println("cms : LoadMedia");
		try {
			mPlayer.reset();
			mPlayer.setDataSource(this, uri);
			if(mSh!=null) mPlayer.setDisplay(mSh);
			
			noti_check = 0;
			try{
				mPlayer.prepare();
			}catch(IllegalStateException e){
				e.printStackTrace();
				// A prepare failure counts as an error, so the next Play reloads the file.
				error_check++;
			}
			if (play_option == PLAYREPEAT1) mPlayer.setLooping(true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/* 서비스가 더이상 필요없시 사라질 때 호출되는 함수 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("service", "serviceDestroy");
		// Both message types are stopped before the player is released, so the handler does not
		// use a released player.
		mProgressHandler.removeMessages(0);
		mProgressHandler.removeMessages(1);
		if (mPlayer != null) {
			// The position is saved only when a file was prepared, since an unprepared player has
			// no valid position.
			if(Prepared) SavePosition(mPlayer.getCurrentPosition());
			mPlayer.release();
			mPlayer = null;
		}
		unregisterReceiver(mRecevier);
		startForeground(NOTIFICATION_close, notification);
		noti_check = 0;
		
		mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
		
		if(mEqualizer != null){
			mEqualizer.release();
		}
	}

	private int LoadPosition() {
		return (type == TYPEMUSIC)?pref.getMusicposition():pref.getMovieposition();
	}
	public void SavePosition(int pos) {
		if(type == TYPEMUSIC) pref.setMusicposition(pos);
		else pref.setMovieposition(pos);
	}
	
	/**
	 * Builds the list of playable files in the same folder as the given file. index becomes -1 if
	 * the file is not in that list, as when it is not a playable type or its folder cannot be read.
	 */
	private void getFileList(String file) {
		File path = new File(new File(file).getParent());
		// listFiles returns null if the folder cannot be read; such a folder gives an empty list.
		File[] allfiles = path.listFiles();
		if(allfiles == null) allfiles = new File[0];
		// The existing list object is reused and emptied before it is refilled.
		if(FileList == null) FileList = new ArrayList<String>();
		else FileList.clear();
		
		for (File currentFile : allfiles) {
			if (!currentFile.isDirectory()) {
				if(getFileCheck(currentFile.getName())){
					FileList.add(currentFile.getAbsolutePath());
				}
			}
		}
		// Both sides are absolute paths, so a relative path still finds its entry.
		index = FileList.indexOf(new File(file).getAbsolutePath());
		// Copied before any shuffle, so this copy keeps folder order.
		FileListOriginal = (ArrayList<String>) FileList.clone();
		
		if(play_option == PLAYRANDOM){
			RandomList();
		}
	}
	
	private boolean getFileCheck(String title) {
		// Takes the text after the last dot, so "song.mp3" gives "mp3". A name with no dot yields
		// the whole name. It is lower-cased before the comparison, so "MP3" matches "mp3".
		String extension = title.substring(title.lastIndexOf('.')+1, title.length());
		// Set to true at the first match for the current type and never cleared afterwards; any
		// type other than TYPEMUSIC is checked against the movie list.
		boolean result = false;
		
		if(type == TYPEMUSIC){
			for(int i=0;i<Util.MusicFileExtension.length;i++){
				if(result){
					break;
				}else{
					if(extension.toLowerCase().equals(Util.MusicFileExtension[i])){
						result = true;
					}else{
						result = false;
					}
				}
			}
		}else{
			for(int i=0;i<Util.MovieFileExtension.length;i++){
				if(result){
					break;
				}else{
					if(extension.toLowerCase().equals(Util.MovieFileExtension[i])){
						result = true;
					}else{
						result = false;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Records the type and path, saves the path for that type, then loads it; Prepared stays false
	 * until mediaPrepared runs. The path is trimmed before it is parsed as a Uri.
	 */
	public void NewPlay(String Path, int Type) {
		System.out.println("cms : NewPlay");
		
		type = Type;
		FilePath = Path;
		if(type == TYPEMUSIC){
			pref.setMusicfilepath(Path);
		}else{
			pref.setMoviefilepath(Path);
		}
		
		Prepared = false;
		sendBroadcast(new Intent("Music_Pause"));
		mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		error_check = 0;
		LoadMedia(Uri.parse(Path.trim()));
	}

	/**
	 * If the last load failed or never finished preparing, it reloads FilePath and mediaPrepared
	 * starts playback. Otherwise it resumes the player and restarts the refresh loop, showing the
	 * notification first if it is not already shown.
	 */
	public void Play() {
		if(error_check > 0 || !Prepared){
			mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
			
			error_check = 0;
			LoadMedia(Uri.parse(FilePath.trim()));
		}else{
			mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
			
                mPlayer.start();
                sendBroadcast(new Intent("Music_Play"));
				
				if(noti_check == 0){
					showNotification();
					startForeground(NOTIFICATION_open, notification);
					mNM.notify(NOTIFICATION_open, notification);
					noti_check = 1;
				}
				mProgressHandler.removeMessages(0);
				mProgressHandler.sendEmptyMessageDelayed(0, 500);
				
        		// A fresh copy of the stored layout is posted, so the notification shows its
        		// original state until the next refresh.
        		RemoteViews contentiew = notiView.clone();
        		notification.contentView = contentiew;
				mNM.notify(NOTIFICATION_open, notification);
		}
	}

	/**
	 * The pause and the removal of pending refreshes happen only while playing, but the broadcast,
	 * notification update, position save and call-listener removal always happen.
	 */
	public void Pause() {
		if(mPlayer.isPlaying()){
			mProgressHandler.removeMessages(0);
			mPlayer.pause();
		}
		sendBroadcast(new Intent("Music_Pause"));
		
		RemoteViews contentiew = notiView.clone();
		contentiew.setProgressBar(R.id.noti_progress, mPlayer.getDuration(), mPlayer.getCurrentPosition(), false);
		contentiew.setTextViewText(R.id.noti_curTime, getCurTime());
		notification.contentView = contentiew;
		mNM.notify(NOTIFICATION_open, notification);
		
		SavePosition(mPlayer.getCurrentPosition());
		mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Example: with three files and index 2, index wraps to 0. Position 0 is saved first so the
	 * new file starts at its beginning.
	 */
	public void Next() {
		if(FileList.size() == 0) return;
		index++;
		if (index >= FileList.size()) index = 0;
		SavePosition(0);
		NewPlay(FileList.get(index), type);
	}

	public void Prev() {
		if(FileList.size() == 0) return;
		index--;
		// Example: index 0 becomes the last index, 2 for three files; -1 also wraps to the last
		// index.
		if (index < 0) index = FileList.size() - 1;
		SavePosition(0);
		NewPlay(FileList.get(index), type);
	}
	
	/**
	 * The surface is stored even without a player so LoadMedia can reattach it after each reset.
	 */
	public void setDisplay(SurfaceHolder Sh) {
		if(mPlayer != null){
			mSh = Sh;
			mPlayer.setDisplay(Sh);
		}else{
			mSh = Sh;
		}
	}
	
	public int getType(){
		return type; 
	}

	public int getAudioSessionId() {
		return mPlayer.getAudioSessionId();
	}
///////////////////////////////////////////////public method////////////////


	public void setFileList(String mFilePath, int Type) {
		type = Type;
		getFileList(mFilePath);
	}
	
	public String getFilePath() {
		return FilePath;
	}
	
	public int getDuration() {
		return mPlayer.getDuration();
	}

	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}
	
	public boolean isPrepared() {
		return Prepared;
	}
	
	public void SeekTo(int pos){
		mPlayer.seekTo(pos);
	}

	public void WasPlaying() {
		wasPlaying = mPlayer.isPlaying();
	}
	
	/**
	 * The option takes effect at once: looping for repeat-one, otherwise looping is turned off and
	 * the list is reshuffled or put back in folder order.
	 */
	public void setPlayOption(int mode){
		play_option = mode;
		if(play_option == PLAYREPEAT1){
			mPlayer.setLooping(true);
		}else{
			mPlayer.setLooping(false);
			if(play_option == PLAYRANDOM){
				if(FileListOriginal!=null){
					// index may point into the shuffled list; RandomList reads it in folder order. A
					// file missing from the list (-1) stays -1.
					if(index >= 0) index = FileListOriginal.indexOf(FileList.get(index));
					RandomList();
				}
			}else{
				if(FileListOriginal!=null){
					// index is mapped to the folder-order list before that list replaces FileList,
					// so the current file stays current.
					if(index >= 0) index = FileListOriginal.indexOf(FileList.get(index));
					FileList = (ArrayList<String>) FileListOriginal.clone();
				}
			}
		}
	}
	
	public int getPlayOption(){
		return play_option;
	}

	/**
	 * Draws files without replacement, which empties FileList before it is replaced. index must
	 * point into FileListOriginal, so setPlayOption maps it there first; -1 stays -1.
	 */
	private void RandomList() {
		ArrayList<String> mTmp = new ArrayList<String>();
        Random ra = new Random();
        // Example: with four files, rv is drawn from 0..3, then 0..2, then 0..1, then 0, so each
        // file is moved once into mTmp.
        int mainSize = FileList.size();
        int rv = 0;
        
        for( int i = 0; i < mainSize; i++ ) {
            rv = ra.nextInt(FileList.size());
            mTmp.add(FileList.get(rv));
            FileList.remove(rv);
        }
        
      //현재 index를 새로운 리스트의 index로 재계산
		if(index >= 0) index = mTmp.indexOf(FileListOriginal.get(index));
        FileList = (ArrayList<String>) mTmp.clone();
	}
	
	/**
	 * Does nothing until a music file has been prepared and has created the equalizer.
	 */
	public void setEqualizer(int value) {
		if(mEqualizer != null)
			mEqualizer.usePreset((short) value);
	}
	
	
	/**
	 * Activity 쪽에서 onServiceConnected로 받아 MusicService 인스턴스를 얻기 위한 Binder
	 */
	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}
	
	private void showNotification() {
		   // mNM is first assigned here, so code that uses it before the first notification falls
		   // into the handler's NullPointerException catch.
		   mNM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
		   
		   NotificationCompat.Builder builder =  new NotificationCompat.Builder(getApplicationContext());

		   builder.setSmallIcon(R.mipmap.ic_launcher);


		   //Notification의 Tickertext

		   builder.setTicker(getString(R.string.app_name));
		   //현재 날짜를 설정

		   builder.setWhen(System.currentTimeMillis());


		   //Notification의 숫자 지정

		   builder.setNumber(10);
		   builder.setContentTitle("Title");
		   builder.setContentText("");
		   notification = builder.build();
		   
		   // Notification 클릭 시 열릴 Activity로 연결되는 Intent 구성
		   Intent notificationIntent = null;
		   PendingIntent contentIntent = null;
		   // Tapping the notification opens MovieActivity for video and MusicActivity otherwise.
		   if(type == TYPEMOVIE){
			   notificationIntent = new Intent(MusicService.this, MovieActivity.class);
			   contentIntent = PendingIntent.getActivity(MusicService.this, 0, notificationIntent, 0);
		   }else{
			   notificationIntent = new Intent(MusicService.this, MusicActivity.class);
			   contentIntent = PendingIntent.getActivity(MusicService.this, 0, notificationIntent, 0);			   
		   }
		   notification.setLatestEventInfo(MusicService.this, "label", "start", contentIntent);

		// id가 noti_button 일때 broadcast됨

		   Intent intent_ = new Intent("noti_pause");
		   // The button sends "noti_pause", which mRecevier turns into Pause or Play.
		   PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent_, PendingIntent.FLAG_UPDATE_CURRENT);


		   String title = new File(FilePath).getName();
		   
		   // The custom layout starts at 00:00 with the full duration and the file's name; it is
		   // kept in notiView as the base for every later update.
		   RemoteViews contentiew = new RemoteViews(getPackageName(),R.layout.vugera_music_notification);
		   contentiew.setOnClickPendingIntent(R.id.noti_button, pendingIntent);
		   contentiew.setTextViewText(R.id.noti_title, title);
		   contentiew.setTextViewText(R.id.noti_curTime, "00:00");
		   contentiew.setTextViewText(R.id.noti_maxtime, getMaxTime());
		   contentiew.setProgressBar(R.id.noti_progress, mPlayer.getDuration(), 0, false);
		   
		   notification.contentView = contentiew;
		   notiView = contentiew;
	}
	
	//broadcastReceiver

	private BroadcastReceiver mRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The notification button acts as a toggle, based on whether the player is playing.
			if(intent.getAction().equals("noti_pause")){
				if(mPlayer.isPlaying())
					Pause();
				else
				    Play();
			}
		}
	};
	/**
	 * Reapplies the saved preset only while the equalizer is on, that is, during music playback.
	 */
	public void setEqualizerChange() {
		if(mEqualizer != null && mEqualizer.getEnabled())
			mEqualizer.usePreset((short) pref.getSetupMusicEqMode());
	}
	
	private void setEqualizer() {
		// The equalizer is created on the session of the player current at that time, with
		// priority 0. Later calls only enable it again, until an error replaces the player.
		if(mEqualizer == null){
			mEqualizer = new Equalizer(0,mPlayer.getAudioSessionId());
			mEqualizer.usePreset((short) pref.getSetupMusicEqMode());
		}
		mEqualizer.setEnabled(true);
	}
	
	//음악 notification에 출력할 progress 시작시간 gap 문자열
	public String getCurTime() {
		return Util.getTime(mPlayer.getCurrentPosition());
	}
	
	//음악 notification에 출력할 progress 종료시간 gap 문자열
	public String getMaxTime(){
		return Util.getTime(mPlayer.getDuration());
	}
}
