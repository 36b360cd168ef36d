package kr.e777.vugera.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.e777.vugera.R;
import kr.e777.vugera.adapter.MusicListAdapter;
import kr.e777.vugera.util.Util;
import kr.e777.vugera.vo.MusicListVO;

/**
 * Folder browser for music files. Each listing is built off the UI thread by MyAsyncTask, and
 * itemusicList and pathList are filled in step so that a row position indexes both lists.
 */
public class MusicListActivity extends BaseActivity{
	
	private Context mContext = this;
	
	private Intent intent;
	
	private String mRoot;
	
	private ArrayList<MusicListVO> itemusicList = null;
	private List<String> pathList = null;
	
	private TextView music_cnt, music_memory_type01, music_memory_type02, music_memory_type03;

	private ListView musicList;
	private ProgressBar mProgressBar;
	
	private MusicListAdapter musicAdapter;
	
	private RelativeLayout music_origin_folder;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is registered in actList before setup so that the home button can finish it
		// along with the rest of the stack.
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_music_list);
		
		// 홈
		findViewById(R.id.music_home).setOnClickListener(this);
		
		// 이전PIP 축소 버튼
		findViewById(R.id.music_back).setOnClickListener(this);
		
		// 상단의 현재 선택된 폴더
		findViewById(R.id.music_origin_folder).setOnClickListener(this);
				
		// 메모리 종류
		findViewById(R.id.music_memory_type01).setOnClickListener(this);
		findViewById(R.id.music_memory_type02).setOnClickListener(this);
		findViewById(R.id.music_memory_type03).setOnClickListener(this);
		
		// 파일 총 개수
		music_cnt = (TextView) findViewById(R.id.music_cnt);
		
		// 내부메모리 선택
		music_memory_type01 = (TextView) findViewById(R.id.music_memory_type01);
		
		// 외부메모리1
		music_memory_type02 = (TextView) findViewById(R.id.music_memory_type02);
		
		// 외부메모리2
		music_memory_type03 = (TextView) findViewById(R.id.music_memory_type03);
		
		// Async
		mProgressBar = (ProgressBar) findViewById(R.id.music_progressBar1);
		
		// 상단의 현재 선택된 폴더
		music_origin_folder = (RelativeLayout) findViewById(R.id.music_origin_folder);

		// 경로 지정
		String state = Environment.getExternalStorageState();
		mRoot = null;
		// When external storage is not mounted, mRoot becomes the literal "unmounted". The type02
		// label is greyed to #5D5D5D, and onClick reads that colour back as the disabled marker.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			music_memory_type02.setTextColor(Color.parseColor("#FF9000"));
		} else {
			music_memory_type01.setTextColor(Color.parseColor("#FF9000"));
			music_memory_type02.setTextColor(Color.parseColor("#5D5D5D"));
			
			mRoot = "unmounted";
		}
		

		// 리스트 뷰 생성
		musicList = (ListView) findViewById(R.id.musicList);
			
		// Reopens the folder of the last chosen track when one is stored. Otherwise the listing
		// starts at mRoot.
		if(!TextUtils.isEmpty(pref.getMusicfilepath())){
			getDir(new File(pref.getMusicfilepath()).getParent());
		}else{
			getDir(mRoot);
		}
		
		
		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions map straight into pathList. The "UP FOLDER" row at index 0 therefore
				// opens the parent path.
				File file = new File(pathList.get(position));

				if (file.isDirectory()) {
					if (file.canRead()) {
						getDir(pathList.get(position));
					} else {
						Toast.makeText(mContext, "No files in this folder.", Toast.LENGTH_SHORT).show(); 
					}
				} else {
					// Picking a file hands its absolute path to MusicActivity and closes this
					// list.
					Intent intent = new Intent(mCtx, MusicActivity.class);
					intent.putExtra("FilePath",file.getAbsolutePath());
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Each call starts a new task. The task fills lists of its own and hands them to the screen in
	 * onPostExecute, so a listing still running when another starts keeps its rows apart.
	 */
	private void getDir(String dirPath) {
		new MyAsyncTask(dirPath).execute();
	}
	
	// 지원하는 파일이름 확장자만 리스트에 추가
	private boolean getFileCheck(String fileName){
		boolean check = false;
		
		// Takes the text after the last dot. A name without a dot gives the whole name, e.g.
		// "track" is compared as "track". The extension is lower-cased first, so "SONG.MP3"
		// matches "mp3".
		String Extension = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
		for(int i=0; i < Util.MusicFileExtension.length; i++){
			if(!check){
				if (Extension.toLowerCase().equals(Util.MusicFileExtension[i])) {
					check = true;
				} else {
					check = false;
				}
			}
		}
		return check;
	}
	
	// 지원하는 폴더만 리스트에 추가
	private boolean getDirCheck(String dirPath){
		boolean check = false;
		
		File f = new File(dirPath);
		File[] files = f.listFiles();	
		// 읽을 수 없는 폴더
		if (files == null) {
			return false;
		}
		
		for (int i = 0; i < files.length; i++) {	
			File file = files[i];
			if(!check){
				if (file.isDirectory()) {
					// 하위 디렉토리를 읽기 위해 재귀호출
					 check = getDirCheck(dirPath + "/" + file.getName());
				} else {
					check = getFileCheck(file.getName());
				}
			}
		}
		return check;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
		
		case R.id.music_home:
			// 모든 엑티비티 종료
			for(int i=0; i<actList.size();i++){
				actList.get(i).finish();
			}		
			intent = new Intent(mCtx, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.music_memory_type01:
			
			music_memory_type01.setTextColor(Color.parseColor("#FF9000"));
			music_memory_type02.setTextColor(Color.parseColor("#D2D2D2"));
			music_memory_type03.setTextColor(Color.parseColor("#D2D2D2"));
			// Internal memory lists from the data directory root.
			mRoot = Environment.getDataDirectory().getAbsolutePath();
			
			getDir(mRoot);
			break;
			
		case R.id.music_memory_type02:
			
			// #5D5D5D marks the label as unavailable (storage not mounted). A tap is ignored in
			// that state.
			if(music_memory_type02.getCurrentTextColor() != Color.parseColor("#5D5D5D")){
			music_memory_type01.setTextColor(Color.parseColor("#D2D2D2"));
			music_memory_type02.setTextColor(Color.parseColor("#FF9000"));
			music_memory_type03.setTextColor(Color.parseColor("#D2D2D2"));
			mRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			getDir(mRoot);
			}
			break;
			
		case R.id.music_memory_type03:
			
			// Only the highlight changes here. The listing reloads the current mRoot.
			if(music_memory_type03.getCurrentTextColor() != Color.parseColor("#5D5D5D")){
			music_memory_type01.setTextColor(Color.parseColor("#D2D2D2"));
			music_memory_type02.setTextColor(Color.parseColor("#D2D2D2"));
			music_memory_type03.setTextColor(Color.parseColor("#FF9000"));
			
			getDir(mRoot);
			}
			break;
			
		// 이전PIP 축소 버튼
		case R.id.music_back:
			intent = new Intent(mCtx, MusicActivity.class);
			intent.putExtra("pipMusicZoom", "pipMusicZoom");
			startActivity(intent);
			finish();
			break;
			
		// 상단의 현재 선택된 폴더
		case R.id.music_origin_folder:
			// Tapping the current-folder header jumps back to the storage root.
			getDir(mRoot);
			break;
		}
	}
	
	/**
	 * Lists one folder. cnt counts folders and files added, and excludes the "UP FOLDER" row.
	 */
	public class MyAsyncTask extends AsyncTask<String , Void , String> {

		private String dirPath;
		int cnt = 0;
		// This listing's own rows and paths; they replace the screen's lists only when it is done.
		private ArrayList<MusicListVO> itemusicList;
		private List<String> pathList;

		public MyAsyncTask(String dirPath) {
			this.dirPath = dirPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			itemusicList = new ArrayList<MusicListVO>();
			pathList = new ArrayList<String>();
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}
		
		@Override
		protected String doInBackground(String... params) {
			File f = new File(dirPath);
			File[] files = f.listFiles();		
			
			// ../(상위 폴더) 기능을 표현
			// The file system top has no parent, so it gets no up row either.
			if (!dirPath.equals(mRoot) && f.getParent() != null) {
				MusicListVO vo = new MusicListVO();
				vo.setTitle("UP FOLDER");
				vo.setType(1);
				itemusicList.add(vo);
				pathList.add(f.getParent());
			}
			
			// 폴더 안의 항목 처리
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					
					// 데이터 생성
					MusicListVO vo = new MusicListVO();
					vo.setTitle(file.getName());
					
					// 디렉토리 타입 파일 타입 구별
					if (file.isDirectory()) {
						// Type codes used by the adapter: 1 = up folder, 2 = folder, 3 = music
						// file.
						vo.setType(2);
						
						// 디렉토리 타입이면 하위 폴더까지 들어가 지원하는 파일이 있는지 체크하여 폴더 리스트에 추가할지 판단한다
						if(getDirCheck(dirPath + "/" + file.getName())){
							itemusicList.add(vo);
							pathList.add(file.getAbsolutePath());
							cnt++;
						}
					} else {
						vo.setType(3);
						// 파일 타입이면 파일인지 체크하여 정보 가져와서 리스트에 추가
						if(getFileCheck(file.getName())){
							
							// 음악 정보 체크
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							mmr.setDataSource(file.getAbsolutePath());
							

							// TIME
							String timeTemp = null;
							timeTemp = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							// A file without duration metadata is listed with a time of 0.
							long timeInmillisec = (timeTemp == null) ? 0 : Long.parseLong(timeTemp);
							String time = Util.getTime(timeInmillisec);
							
							// IMAGE
							Bitmap bitmap = null;
							if (mmr.getEmbeddedPicture() != null) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inPurgeable = true;
								Bitmap bitmap1 = BitmapFactory.decodeByteArray(mmr.getEmbeddedPicture(), 0, mmr.getEmbeddedPicture().length , options);
								// Album art is shrunk to a 50x50 thumbnail for the list row.
								bitmap = Bitmap.createScaledBitmap(bitmap1, 50, 50, true);
							} 
							
							
							vo.setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
							vo.setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
							try {
								mmr.release();
							} catch (IOException e) {
							}
							vo.setTime(time);
							vo.setImg(bitmap);

																
							itemusicList.add(vo);
							pathList.add(file.getAbsolutePath());
							cnt++;
						}
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MusicListActivity.this.itemusicList = itemusicList;
			MusicListActivity.this.pathList = pathList;
			
			musicAdapter = new MusicListAdapter(MusicListActivity.this, itemusicList);
			// Highlights the row whose name matches the stored last track.
			musicAdapter.setChoise(new File(pref.getMusicfilepath()).getName());
			musicList.setAdapter(musicAdapter);
			
			if(itemusicList.size() == 0){
				// The header is hidden when nothing is listed. Only at the root or the file system
				// top can the list be empty, because elsewhere the up row is always present.
				music_origin_folder.setVisibility(View.GONE);
			}else{
				music_origin_folder.setVisibility(View.VISIBLE);
			}
			
			musicList.setEmptyView(findViewById(R.id.music_empty));
			music_cnt.setText("파일 " + cnt + "개");
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
}
