/*
 * Shows one picture at a time from the folder of a chosen image, with previous and next stepping,
 * a zoom view with rotation and a timed slideshow. The start path comes from the saved preference
 * or a "FilePath" extra, and the extra wins when both exist. ImageLoad decodes that path, saves it
 * back as the preference and puts the same bitmap into all three image views. getFileList builds
 * the list of supported pictures in that folder and finds the current one's index, which previous,
 * next and the slideshow handler all move through with wrap-around. The slideshow thread only
 * sends a message every two seconds, and the handler does the step.
 */
package kr.e777.vugera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.e777.vugera.R;
import kr.e777.vugera.util.Util;

public class PhotoActivity extends BaseActivity{

	/**
	 * Loop flag for the slideshow thread: set true when a slideshow starts, and false to stop it,
	 * either by a tap on the slide image or in onDestroy.
	 */
	private boolean slidCheck = true;
	
	/**
	 * The picture last loaded, already scaled; ImageRotate replaces it with a rotated copy, so
	 * turns add up until the next ImageLoad.
	 */
	private Bitmap mPhotoBitmap;
	
	// 표시화면
	private ImageView photo_screen;
	
	// 슬라이드 화면
	private ImageView photo_slid_image;
	private LinearLayout photo_layout;
	
	// ZOOM 화면
	private ImageView photo_zoom_image;
	private LinearLayout photo_zoom_bottom;
	private List<String> FileList;
	private String mFilePath = null;
	private Intent intent;
	private Thread thread;
	/**
	 * Position of mFilePath in FileList, or -1 when the path is not in it, as for a file whose
	 * extension is not supported; from -1, next goes to 0 and previous goes to the last entry.
	 */
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_photo);
		
		// HOME
		findViewById(R.id.photo_home).setOnClickListener(this);
		
		// menu
		findViewById(R.id.photo_menu).setOnClickListener(this);
		
		// ZOOM
		findViewById(R.id.photo_zoom).setOnClickListener(this);
		
		// 슬라이드
		findViewById(R.id.photo_slid).setOnClickListener(this);
		
		// 이전화면
		findViewById(R.id.photo_previous).setOnClickListener(this);
		
		// 다음화면
		findViewById(R.id.photo_next).setOnClickListener(this);
		
		// 슬라이드 IMAGE
		findViewById(R.id.photo_slid_image).setOnClickListener(this);
		
		// ZOOM HOME
		findViewById(R.id.photo_zoom_home).setOnClickListener(this);
		
		// ZOOM menu
		findViewById(R.id.photo_zoom_menu).setOnClickListener(this);
		
		// 왼쪽 회전
		findViewById(R.id.photo_zoom_left_rotate).setOnClickListener(this);
		
		// 오른쪽 회전
		findViewById(R.id.photo_zoom_right_rotate).setOnClickListener(this);
		
		// ZOOM IMAGE
		findViewById(R.id.photo_zoom_image).setOnClickListener(this);
				
		// 표시화면
		photo_screen = (ImageView) findViewById(R.id.photo_screen);
		
		photo_slid_image = (ImageView) findViewById(R.id.photo_slid_image);
		
		photo_layout = (LinearLayout) findViewById(R.id.photo_layout);
		
		photo_zoom_image = (ImageView) findViewById(R.id.photo_zoom_image);
		
		photo_zoom_bottom = (LinearLayout) findViewById(R.id.photo_zoom_bottom);
		
		// 사진앨범 "보기" 이미지
		if (pref.getPhotoFilePath().length() > 0) {
			mFilePath = pref.getPhotoFilePath();
			ImageLoad();
			getFileList();
		}

		// 사진앨범 -> "폴더목록 -> "목록" 이미지 선택
		intent = getIntent();
		// Runs after the preference load, so an extra overrides the saved path; either way
		// FileList is rebuilt for the new folder.
		if(intent.getStringExtra("FilePath")  != null){
			mFilePath = intent.getStringExtra("FilePath");
			ImageLoad();
			getFileList();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Reuses the same load steps when this screen receives a new intent instead of being
		// created again.
		if(intent.getStringExtra("FilePath")  != null){
			mFilePath = intent.getStringExtra("FilePath");
			ImageLoad();
			getFileList();
		}
	}
	
	private void getFileList(){
		// 부모폴더 얻기
		File ParentPah = new File(new File(mFilePath).getParent());

		// 부모폴더에 있는 파일 모두
		File[] listFiles = ParentPah.listFiles();
		// 폴더가 없으면 빈 목록
		if (listFiles == null) listFiles = new File[0];
		
		// A new list on each call, so moving to another folder leaves no entries from the last
		// one.
		FileList = new ArrayList<String>();
		
		// 폴더 파일 판단하여 폴더 제외 실제 파일만 추가
		for( File file : listFiles ) {
			if( !file.isDirectory() ) {
				// 지원하는 파일이름 확장자만 리스트에 추가
				if(getFileCheck(file.getName())){
					FileList.add(file.getAbsolutePath());
				}
			}
		}
		
		// Both sides are absolute paths, the same form as the entries added above.
		index = FileList.indexOf(new File(mFilePath).getAbsolutePath());
	}
	
	// 지원하는 파일이름 확장자인지 확인
	private boolean getFileCheck(String fileName){
		boolean check = false;

		// The extension rule matches the music list's check. Text after the last dot, lower-cased,
		// is compared with each PhotoFileExtension entry.
		String Extension = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
		for(int i=0; i < Util.PhotoFileExtension.length; i++){
			// After the first match sets check, later entries are skipped, so the result is true
			// if any extension in the table matches.
			if(!check){
				if (Extension.toLowerCase().equals(Util.PhotoFileExtension[i])) {
					check = true;
				} else {
					check = false;
				}
			}
		}
		return check;
	}
		
	
	private void ImageLoad(){
		
		// Saved before decoding, so the next opening of this screen starts from this picture even
		// if it fails to decode.
		pref.setPhotoFilePath(mFilePath);
		
		// 선택된 이미지를 비트맵으로 로드
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		mPhotoBitmap = BitmapFactory.decodeFile(mFilePath, options);
		
		float width = 300, height = 200, percente;
		
		// 표시 크기 계산
		percente = height/100;
		// Worked through: percente = 200 / 100 = 2 and scale = 200 / 2 = 100, so width = 300 * 1 =
		// 300 and height = 200 * 1 = 200; every picture is scaled to 300 by 200 whatever its own
		// shape.
		float scale = height/percente;
		width = width*(scale/100);
		height = height*(scale/100);		
		// A deleted or undecodable file gives null, and the views are then cleared.
		if (mPhotoBitmap != null) mPhotoBitmap = Bitmap.createScaledBitmap(mPhotoBitmap, (int) width, (int) height, true);
		
		photo_slid_image.setImageBitmap(mPhotoBitmap);
		photo_screen.setImageBitmap(mPhotoBitmap);
		photo_zoom_image.setImageBitmap(mPhotoBitmap);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
		
		case R.id.photo_zoom_image:
			photo_layout.setVisibility(View.VISIBLE);
			findViewById(R.id.top).setVisibility(View.VISIBLE);
			findViewById(R.id.photo_zoom_layout).setVisibility(View.GONE);
			break;
		case R.id.photo_zoom_home:
		case R.id.photo_home:
			// 모든 엑티비티 종료
			for(int i=0; i<actList.size();i++){
				actList.get(i).finish();
			}		
			intent = new Intent(mCtx, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.photo_zoom_left_rotate:
			ImageRotate(-90);
			break;
		case R.id.photo_zoom_menu:
		case R.id.photo_menu:
			intent = new Intent(mCtx, PhotoListActivity.class);
			startActivity(intent);
			
			// Opening the list from the zoom view first restores the normal layout, so coming back
			// does not land in zoom.
			if(findViewById(R.id.photo_zoom_layout).getVisibility() == View.VISIBLE){
				photo_layout.setVisibility(View.VISIBLE);
				findViewById(R.id.top).setVisibility(View.VISIBLE);
				findViewById(R.id.photo_zoom_layout).setVisibility(View.GONE);
			}
			break;
		case R.id.photo_zoom_right_rotate:
			ImageRotate(90);
			break;
		case R.id.photo_slid_image:
			if(photo_slid_image.getVisibility() == View.VISIBLE){
				
				slidCheck = false;
				photo_slid_image.setVisibility(View.GONE);
				photo_layout.setVisibility(View.VISIBLE);
				findViewById(R.id.top).setVisibility(View.VISIBLE);
				
				// The interrupt wakes the thread from its sleep; the catch swallows the exception,
				// the loop then sees slidCheck false and ends.
				thread.interrupt();
			}
			break;
		case R.id.photo_previous:
			if(FileList != null && FileList.size() > 0){
				// Wraps around: with three files at index 0, previous moves to index 2.
				index--;
				if(index < 0){
					index = FileList.size()-1;
				}
				mFilePath = FileList.get(index);
				ImageLoad();
			}
			break;
		case R.id.photo_next:
			if(FileList != null && FileList.size() > 0){
				index++;
				if(index >= FileList.size()){
					index = 0;
				}
				mFilePath = FileList.get(index);
				ImageLoad();
			}
			break;
		case R.id.photo_zoom:
			// Both fields are set only after a picture path has been loaded, so zoom and slideshow
			// need a picture first.
			if(mFilePath != null && FileList != null){
				photo_layout.setVisibility(View.GONE);
				findViewById(R.id.top).setVisibility(View.GONE);
				findViewById(R.id.photo_zoom_layout).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.photo_slid:
			if(mFilePath != null && FileList != null){
				slidCheck = true;
				photo_slid_image.setVisibility(View.VISIBLE);
				photo_layout.setVisibility(View.GONE);
				findViewById(R.id.top).setVisibility(View.GONE);
				// Puts the current picture into the slide view before the first timed step.
				ImageLoad();
				
				// 슬라이드 타이머
				thread = new Thread(new Runnable(){
					public void run(){
						// The thread only waits 2000 ms and sends an empty message; the handler
						// was built with the activity on the main thread and changes the views
						// there.
						while (slidCheck) {
							try {
								Thread.sleep(2000);
								handler.sendMessage(handler.obtainMessage());
							}catch (Throwable t) {}
						}
					}
				});
				thread.start();
			}
			break;
		}
	}
	
	 //Handler 구현
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Same wrap-around as the next button: from the last index the slideshow goes back to
			// 0.
			if(FileList.size() > 0){
				index++;
				if(index >= FileList.size()){
					index = 0;
				}
				mFilePath = FileList.get(index);
				ImageLoad();
			}
		}
		
	};
	
	// Leaving the screen ends the slideshow thread.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		slidCheck = false;
		if (thread != null) thread.interrupt();
	}
	
	private void ImageRotate(int rotate){
		if (mPhotoBitmap == null) return;
		
		Matrix rotateMatrix = new Matrix();                

		rotateMatrix.postRotate(rotate);               

		// The output bitmap takes the rotated bounds, so a 300 by 200 picture becomes 200 by 300.
		// Only the zoom view gets it, and the other two views keep the unrotated image.
		mPhotoBitmap = Bitmap.createBitmap(mPhotoBitmap, 0, 0, mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight(), rotateMatrix, false);
		photo_zoom_image.setImageBitmap(mPhotoBitmap);
	}
}
