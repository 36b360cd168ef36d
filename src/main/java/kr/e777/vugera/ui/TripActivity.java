package kr.e777.vugera.ui;

public class TripActivity extends BaseActivity {
}
