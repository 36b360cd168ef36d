package kr.e777.vugera.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.e777.vugera.R;
import kr.e777.vugera.adapter.PhotoListAdapter;
import kr.e777.vugera.util.Util;
import kr.e777.vugera.vo.PhotoListVO;

/**
 * Browses folders that hold photo files and opens the chosen file in PhotoActivity; the home,
 * back, root and storage buttons are handled in onClick.
 */
public class PhotoListActivity extends BaseActivity {

	private Context mContext = this;
	private ListView photoList;
	/**
	 * Swapped together with pathList by each finished MyAsyncTask; row i here and path i there
	 * describe the same entry.
	 */
	private ArrayList<PhotoListVO> itemphotoList = null;
	private PhotoListAdapter photoAdapter;
	private List<String> pathList = null;
	private String mRoot;
	private TextView photo_cnt;
	private TextView photo_memory_type01;
	private TextView photo_memory_type02;
	private TextView photo_memory_type03;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering before super.onCreate lets the home button finish this screen along with
		// every other one in actList.
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_photo_list);

		findViewById(R.id.photo_home).setOnClickListener(this);
		findViewById(R.id.photo_back).setOnClickListener(this);
		findViewById(R.id.photo_origin_folder).setOnClickListener(this);
		findViewById(R.id.photo_memory_type01).setOnClickListener(this);
		findViewById(R.id.photo_memory_type02).setOnClickListener(this);
		findViewById(R.id.photo_memory_type03).setOnClickListener(this);

		photo_cnt = (TextView) findViewById(R.id.photo_cnt);
		photo_memory_type01 = (TextView) findViewById(R.id.photo_memory_type01);
		photo_memory_type02 = (TextView) findViewById(R.id.photo_memory_type02);
		photo_memory_type03 = (TextView) findViewById(R.id.photo_memory_type03);
		mProgressBar = (ProgressBar) findViewById(R.id.photo_progressBar1);

		String ext = Environment.getExternalStorageState();
		mRoot = null;

		// mRoot is the top of browsing: no "UP FOLDER" row is added there, so it must match the
		// listed path exactly.
		if (ext.equals(Environment.MEDIA_MOUNTED)) {

			mRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

			photo_memory_type02.setTextColor(Color.parseColor("#00D2FA"));

		} else {
			photo_memory_type01.setTextColor(Color.parseColor("#00D2FA"));
			// Grey #5D5D5D disables the external storage button: onClick ignores it while the text
			// has this colour.
			photo_memory_type02.setTextColor(Color.parseColor("#5D5D5D"));
			// With no mounted storage mRoot is a placeholder, so any real path listed later
			// differs from it and still gets an up row, up to the file system top.
			mRoot = "unmounted";
		}

		photoList = (ListView) findViewById(R.id.photoList);

		// Reopens the folder of the last shown photo instead of the root, when one is saved.
		if (!TextUtils.isEmpty(pref.getPhotoFilePath())) {
			// The saved value is a photo file, so its parent folder is listed.
			getDir(new File(pref.getPhotoFilePath()).getParent());
		} else {
			getDir(mRoot);
		}

		photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// pathList and the adapter list are filled in step, so a row's position indexes
				// its path, including the up row at position 0.
				File file = new File(pathList.get(position));

				if (file.isDirectory()) {
					if (file.canRead()) {
						// Opens the folder through a new listing task; the current rows stay until
						// that task finishes.
						getDir(pathList.get(position));
					} else {
						Toast.makeText(mContext, "No files in this folder.", Toast.LENGTH_SHORT).show();
					}
				} else { 
					Intent intent = new Intent(mCtx, PhotoActivity.class);
					intent.putExtra("FilePath", file.getAbsolutePath());
					startActivity(intent);
					// Finishing here drops the list from the back stack, so leaving the photo does
					// not return to it.
					finish();
				}
			}
		});

	}

	private void getDir(String dirPath) {
		// execute queues the task on AsyncTask's default serial executor, so listings finish in
		// the order they were requested.
		new MyAsyncTask(dirPath).execute();

	}

	/**
	 * True when the lower-cased extension equals an entry of Util.PhotoFileExtension, so entries
	 * must be lower-case and hold no dot.
	 */
	private boolean getFileCheck(String fileName) {
		boolean check = false;

		// Text after the last dot; a name without a dot yields the whole name, e.g. "pic.PNG"
		// gives "PNG", which is lower-cased before the comparison.
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

		for (int i = 0; i < Util.PhotoFileExtension.length; i++) {
			// After the first match check stays true and later entries are not compared.
			if (!check) {
				if (extension.toLowerCase().equals(Util.PhotoFileExtension[i])) {
					check = true;
				} else {
					check = false;
				}
			}
		}

		return check;
	}

	/**
	 * True if this folder or any subfolder, searched depth first, holds at least one photo file;
	 * the loop stops testing once one is found.
	 */
	private boolean getDirCheck(String dirPath) {

		boolean check = false;

		File f = new File(dirPath);
		
		File[] files = f.listFiles();

		// unreadable directories list as null
		if (files == null) {
			return false;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
		
			if (!check) {
				if (file.isDirectory()) {
					// Recursion follows every nested directory, so a deep tree is walked on the
					// background thread for each listed folder.
					check = getDirCheck(dirPath + "/" + file.getName());
				} else {
					check = getFileCheck(file.getName());
				}
			}

		}
		return check;
	}

	/**
	 * Each call makes a new task that fills lists of its own and hands them to the activity in
	 * onPostExecute, so the rows shown and their paths always come from the same listing.
	 */
	public class MyAsyncTask extends AsyncTask<String, Void, String> {

		private String dirPath;
		// This listing's own rows and paths; they replace the activity's only when it is done.
		private ArrayList<PhotoListVO> itemphotoList;
		private List<String> pathList;

		public MyAsyncTask(String dirPath) {
			this.dirPath = dirPath;
		}

		/**
		 * Counts folders and files that pass the photo checks; the up row is not counted.
		 */
		int cnt = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			itemphotoList = new ArrayList<PhotoListVO>();
			pathList = new ArrayList<String>();
			// onPreExecute runs on the main thread, so the progress bar is shown before the worker
			// starts listing.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		@Override
		protected String doInBackground(String... params) {

			File f = new File(dirPath);
			// listFiles gives null for an unreadable path, leaving only the up row, or nothing at
			// mRoot or the file system top.
			File[] files = f.listFiles();

			// The file system top has no parent, so it gets no up row either.
			if (!dirPath.equals(mRoot) && f.getParent() != null) {
				PhotoListVO vo = new PhotoListVO();

				vo.setTitle("UP FOLDER");
				vo.setType(1);
				itemphotoList.add(vo);
				// The up row's path is the parent, so tapping it lists that folder.
				pathList.add(f.getParent());
			}

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					PhotoListVO vo = new PhotoListVO();
					vo.setTitle(file.getName());

					if (file.isDirectory()) {
						// Type codes follow PhotoListVO: 1 up row, 2 folder, 3 file.
						vo.setType(2);
						
						// Folders appear only when something below them is a photo file.
						if(getDirCheck(dirPath + "/" + file.getName())){
							itemphotoList.add(vo);
							pathList.add(file.getAbsolutePath());
							cnt++;
						}
						
					} else {
						vo.setType(3);

						if (getFileCheck(file.getName())) {
							itemphotoList.add(vo);
							pathList.add(file.getAbsolutePath());
							cnt++;
						}
					}
				}
			}

			// The result is unused; onPostExecute reads this task's own lists and count.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Assigned on the main thread, so the click listener never reads a half-filled list.
			PhotoListActivity.this.itemphotoList = itemphotoList;
			PhotoListActivity.this.pathList = pathList;

			photoAdapter = new PhotoListAdapter(PhotoListActivity.this, itemphotoList);
			// Marks the last shown photo by name in the new list.
			photoAdapter.setChoise(new File(pref.getPhotoFilePath()).getName());
			photoList.setAdapter(photoAdapter);
			// The empty view shows when no row was added, such as an unreadable folder at mRoot.
			photoList.setEmptyView(findViewById(R.id.photo_empty));

			photo_cnt.setText("파일 " + cnt + "개");
			mProgressBar.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.photo_home:
			// Finishes every screen registered in actList, this one included, before MainActivity
			// starts.
			for (int i = 0; i < actList.size(); i++) {
				actList.get(i).finish();
			}
			Intent intent = new Intent(mCtx, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.photo_back:
			finish();
			break;
		case R.id.photo_origin_folder:
			// Lists the top of the current storage again, with no up row.
			getDir(mRoot);
			break;
		case R.id.photo_memory_type01:

			photo_memory_type01.setTextColor(Color.parseColor("#00D2FA"));
			photo_memory_type02.setTextColor(Color.parseColor("#D2D2D2"));
			photo_memory_type03.setTextColor(Color.parseColor("#D2D2D2"));

			// The internal data directory becomes the browsing top, so no up row is shown there.
			mRoot = Environment.getDataDirectory().getAbsolutePath();
			getDir(mRoot);
			break;
		case R.id.photo_memory_type02:

			// Ignored while the button is greyed out because no external storage was mounted at
			// start.
			if (photo_memory_type02.getCurrentTextColor() != Color.parseColor("#5D5D5D")) {
				photo_memory_type01.setTextColor(Color.parseColor("#D2D2D2"));
				photo_memory_type02.setTextColor(Color.parseColor("#00D2FA"));
				photo_memory_type03.setTextColor(Color.parseColor("#D2D2D2"));

				mRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
				getDir(mRoot);
			}
			break;
		case R.id.photo_memory_type03:

			// Grey #5D5D5D marks a disabled storage button; clicks on it are ignored.
			if (photo_memory_type03.getCurrentTextColor() != Color.parseColor("#5D5D5D")) {
				photo_memory_type01.setTextColor(Color.parseColor("#D2D2D2"));
				photo_memory_type02.setTextColor(Color.parseColor("#D2D2D2"));
				photo_memory_type03.setTextColor(Color.parseColor("#00D2FA"));

				getDir(mRoot);
			}

			break;

		}
	}
}
