package kr.e777.vugera.ui;

public class PhotoListActivity extends BaseActivity {
}
