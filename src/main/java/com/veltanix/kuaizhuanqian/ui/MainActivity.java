/*
 * Runs a four-tab screen with a title bar and a bottom bar, swapping fragments in the
 * main_fragment container and restyling the bar for whichever tab is selected. onCreate picks the
 * first tab from the "isRegistration" extra and then starts a version check. Each onResume asks
 * the server for points and redraws the login label and the invite/scan buttons from preferences.
 * Server replies come back through two Handlers that cast msg.obj to a DTO and act only when its
 * types field is "1". After the first switch, tab fragments are created once and then hidden or
 * shown, so each keeps its state.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.JfXjDto;
import com.veltanix.kuaizhuanqian.dto.UpdateDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;

public class MainActivity extends Activity {

	private Context context;
	private Toast toast;
	private RelativeLayout titleBar;
	private LinearLayout searchLayout;
	private EditText searchBox;
	private TextView titleText;
	private TextView loginOrRegText;
	private TextView yqmButton;
	private HomeFragment homeFragment;
	private ClassifyFragment categoryFragment;
	private JoinUsFragment registrationFragment;
	private PersonalFragment personalFragment;
	private LinearLayout homeButton;
	private LinearLayout experienceButton;
	private LinearLayout registrationButton;
	private LinearLayout personalButton;
	private ImageView scanButton;
	private ImageView homeButtonImage;
	private ImageView experienceImage;
	private ImageView registrationButtonImage;
	private ImageView personalButtonImage;
	private TextView homeButtonText;
	private TextView experienceText;
	private TextView registrationButtonText;
	private TextView personalButtonText;
	/**
	 * Number of the selected tab, 1 home to 4 personal, matching the cases of updateTabUi;
	 * switchTab does not update it.
	 */
	private int currentTab = 1;
	/**
	 * Back-press timestamps in milliseconds; a first value of 0 means no press is waiting for its
	 * confirming second press.
	 */
	private long firstBackPressTime = 0, secondBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		// Missing extra or 0 opens home through replace; any other value goes to switchTab, where
		// a value outside 1 to 4 adds no fragment and leaves the tab styling unchanged.
		int isRegistration = getIntent().getIntExtra("isRegistration", 0);
		if (isRegistration == 0) {
			showHomeTab();
		} else {
			switchTab(isRegistration);
		}
		checkUpdate();
	}
	/**
	 * Must run before any tab method, because updateTabUi and the listener dereference these
	 * fields; context is set first since the toast and the preference reads need it.
	 */
	public void initViews() {
		context = this;
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		searchBox = (EditText) findViewById(R.id.search_box);
		titleText = (TextView) findViewById(R.id.title);
		yqmButton = (TextView) findViewById(R.id.yqm_btn);
		homeButton = (LinearLayout) findViewById(R.id.home_btn);
		experienceButton = (LinearLayout) findViewById(R.id.tiyandian_btn);
		registrationButton = (LinearLayout) findViewById(R.id.registration_btn);
		personalButton = (LinearLayout) findViewById(R.id.personal_btn);
		scanButton = (ImageView) findViewById(R.id.scan_btn);
		homeButtonImage = (ImageView) findViewById(R.id.home_btn_img);
		experienceImage = (ImageView) findViewById(R.id.tiyandian_img);
		registrationButtonImage = (ImageView) findViewById(R.id.registration_btn_img);
		personalButtonImage = (ImageView) findViewById(R.id.personal_btn_img);
		homeButtonText = (TextView) findViewById(R.id.home_btn_text);
		experienceText = (TextView) findViewById(R.id.tiyandian_text);
		registrationButtonText = (TextView) findViewById(R.id.registration_btn_text);
		personalButtonText = (TextView) findViewById(R.id.personal_btn_text);
		loginOrRegText = (TextView) findViewById(R.id.login_or_reg);
		// Logged in shows the stored "xm" name, or "已登录" when it is empty; logged out shows
		// "登录/注册". The same three-way block is repeated in onResume and userInfoHandler, so change
		// all three together.
		if (AppUtils.getPrefBoolean(context, "isLogin")) {
			if (!AppUtils.getPrefString(context, "xm").equals("")) {
				loginOrRegText.setText(AppUtils.getPrefString(context, "xm"));
				loginOrRegText.setClickable(false);
			} else {
				loginOrRegText.setText("已登录");
				loginOrRegText.setClickable(false);
			}
		} else {
			loginOrRegText.setText("登录/注册");
			loginOrRegText.setClickable(true);
		}
		
		scanButton.setOnClickListener(tabClickListener);
		homeButton.setOnClickListener(tabClickListener);
		experienceButton.setOnClickListener(tabClickListener);
		registrationButton.setOnClickListener(tabClickListener);
		personalButton.setOnClickListener(tabClickListener);
		// setOnClickListener makes the view clickable again after setClickable(false) above; the
		// listener itself re-checks isLogin, so a tap while logged in does nothing.
		loginOrRegText.setOnClickListener(tabClickListener);
		yqmButton.setOnClickListener(tabClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The request is asynchronous; the label is redrawn immediately below from cached
		// preferences and again when the reply arrives.
		loadUserPoints();
		
		if (AppUtils.getPrefBoolean(context, "isLogin")) {
			if (!AppUtils.getPrefString(context, "xm").equals("")) {
				loginOrRegText.setText(AppUtils.getPrefString(context, "xm"));
				loginOrRegText.setClickable(false);
			} else {
				loginOrRegText.setText("已登录");
				loginOrRegText.setClickable(false);
			}
		} else {
			loginOrRegText.setText("登录/注册");
			loginOrRegText.setClickable(true);
		}
		
		// A stored non-empty "yqm" swaps the invite-code button for the scan button; an empty one
		// does the reverse.
		if (!AppUtils.getPrefString(context, "yqm").equals("")) {
			yqmButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.VISIBLE);
		} else {
			yqmButton.setVisibility(View.VISIBLE);
			scanButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * replace removes every fragment in the container and installs a fresh HomeFragment, but the
	 * other fragment fields keep their old references.
	 */
	public void showHomeTab() {
		FragmentTransaction fragTransaction = getFragmentManager()
				.beginTransaction();
		homeFragment = new HomeFragment(context);
		fragTransaction.replace(R.id.main_fragment, homeFragment);
		fragTransaction.commit();
		currentTab = 1;
		updateTabUi(currentTab);
	}

	/**
	 * imgId and color are resource ids, resolved here to a drawable and a color value.
	 */
	public void setTabStyle(ImageView btnImageView, TextView btnTextView,
			int imgId, int color) {
		btnImageView.setImageDrawable(getResources().getDrawable(imgId));
		btnTextView.setTextColor(getResources().getColor(color));
	}

	/**
	 * Hides every fragment created so far, then shows the chosen one, adding it first if it does
	 * not exist yet; one transaction keeps exactly one tab visible. For example, switchTab(3) from
	 * home hides HomeFragment, adds JoinUsFragment and shows it.
	 */
	public void switchTab(int tabSelected) {
		FragmentTransaction fragTransaction = getFragmentManager()
				.beginTransaction();
		if (homeFragment != null) {
			fragTransaction.hide(homeFragment);
		}
		if (categoryFragment != null) {
			fragTransaction.hide(categoryFragment);
		}
		if (registrationFragment != null) {
			fragTransaction.hide(registrationFragment);
		}
		if (personalFragment != null) {
			fragTransaction.hide(personalFragment);
		}
		switch (tabSelected) {
		case 1:
			if (homeFragment == null) {
				homeFragment = new HomeFragment(context);
				fragTransaction.add(R.id.main_fragment, homeFragment);
			}
			fragTransaction.show(homeFragment);
			break;
		case 2:
			if (categoryFragment == null) {
				categoryFragment = new ClassifyFragment(context);
				fragTransaction.add(R.id.main_fragment, categoryFragment);
			}
			fragTransaction.show(categoryFragment);
			break;
		case 3:
			if (registrationFragment == null) {
				registrationFragment = new JoinUsFragment(context);
				fragTransaction.add(R.id.main_fragment, registrationFragment);
			}
			fragTransaction.show(registrationFragment);
			break;
		case 4:
			if (personalFragment == null) {
				personalFragment = new PersonalFragment(context);
				fragTransaction.add(R.id.main_fragment, personalFragment);
			}
			fragTransaction.show(personalFragment);
			break;
		default:
			break;
		}
		fragTransaction.commit();
		updateTabUi(tabSelected);
	}

	/**
	 * The selected tab gets the BottomTextColor background and its pressed icon in
	 * BottomTextColorPressed, while the other three get BottomColor and their normal icon. Tab 1
	 * shows the search box, tabs 2 and 3 show a fixed title, and tab 4 hides the whole title bar.
	 */
	public void updateTabUi(int tabSelected) {
		switch (tabSelected) {
		case 1:
			titleBar.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			homeButton.setBackgroundResource(R.color.BottomTextColor);
			experienceButton.setBackgroundResource(R.color.BottomColor);
			registrationButton.setBackgroundResource(R.color.BottomColor);
			personalButton.setBackgroundResource(R.color.BottomColor);
			setTabStyle(homeButtonImage, homeButtonText,
					R.drawable.home_icon_pressed, R.color.BottomTextColorPressed);
			setTabStyle(experienceImage, experienceText,
					R.drawable.tiyandian_icon, R.color.BottomTextColor);
			setTabStyle(registrationButtonImage, registrationButtonText,
					R.drawable.registration_icon, R.color.BottomTextColor);
			setTabStyle(personalButtonImage, personalButtonText,
					R.drawable.personal_icon, R.color.BottomTextColor);
			break;
		case 2:
			titleBar.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText("分类");
			homeButton.setBackgroundResource(R.color.BottomColor);
			experienceButton.setBackgroundResource(R.color.BottomTextColor);
			registrationButton.setBackgroundResource(R.color.BottomColor);
			personalButton.setBackgroundResource(R.color.BottomColor);
			setTabStyle(homeButtonImage, homeButtonText, R.drawable.home_icon,
					R.color.BottomTextColor);
			setTabStyle(experienceImage, experienceText,
					R.drawable.tiyandian_icon_pressed, R.color.BottomTextColorPressed);
			setTabStyle(registrationButtonImage, registrationButtonText,
					R.drawable.registration_icon, R.color.BottomTextColor);
			setTabStyle(personalButtonImage, personalButtonText,
					R.drawable.personal_icon, R.color.BottomTextColor);
			break;
		case 3:
			titleBar.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText("加入");
			homeButton.setBackgroundResource(R.color.BottomColor);
			experienceButton.setBackgroundResource(R.color.BottomColor);
			registrationButton.setBackgroundResource(R.color.BottomTextColor);
			personalButton.setBackgroundResource(R.color.BottomColor);
			setTabStyle(homeButtonImage, homeButtonText, R.drawable.home_icon,
					R.color.BottomTextColor);
			setTabStyle(experienceImage, experienceText,
					R.drawable.tiyandian_icon, R.color.BottomTextColor);
			setTabStyle(registrationButtonImage, registrationButtonText,
					R.drawable.registration_icon_pressed, R.color.BottomTextColorPressed);
			setTabStyle(personalButtonImage, personalButtonText,
					R.drawable.personal_icon, R.color.BottomTextColor);
			break;
		case 4:
			titleBar.setVisibility(View.GONE);
			homeButton.setBackgroundResource(R.color.BottomColor);
			experienceButton.setBackgroundResource(R.color.BottomColor);
			registrationButton.setBackgroundResource(R.color.BottomColor);
			personalButton.setBackgroundResource(R.color.BottomTextColor);
			setTabStyle(homeButtonImage, homeButtonText, R.drawable.home_icon,
					R.color.BottomTextColor);
			setTabStyle(experienceImage, experienceText,
					R.drawable.tiyandian_icon, R.color.BottomTextColor);
			setTabStyle(registrationButtonImage, registrationButtonText,
					R.drawable.registration_icon, R.color.BottomTextColor);
			setTabStyle(personalButtonImage, personalButtonText,
					R.drawable.personal_icon_pressed, R.color.BottomTextColorPressed);
			break;
		default:
			break;
		}
	}
	
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The four bottom tabs repeat the hide/add/show logic of switchTab, and also record
			// currentTab.
			if (view == homeButton || view == experienceButton
					|| view == registrationButton || view == personalButton) {
				FragmentTransaction fragTransaction = getFragmentManager()
						.beginTransaction();
				if (homeFragment != null) {
					fragTransaction.hide(homeFragment);
				}
				if (categoryFragment != null) {
					fragTransaction.hide(categoryFragment);
				}
				if (registrationFragment != null) {
					fragTransaction.hide(registrationFragment);
				}
				if (personalFragment != null) {
					fragTransaction.hide(personalFragment);
				}
				if (view == homeButton) {
					if (homeFragment == null) {
						homeFragment = new HomeFragment(context);
						fragTransaction.add(R.id.main_fragment, homeFragment);
					}
					fragTransaction.show(homeFragment);
					currentTab = 1;
					updateTabUi(currentTab);
					fragTransaction.commit();
				} else if (view == experienceButton) {
					if (categoryFragment == null) {
						categoryFragment = new ClassifyFragment(context);
						fragTransaction.add(R.id.main_fragment, categoryFragment);
					}
					fragTransaction.show(categoryFragment);
					currentTab = 2;
					updateTabUi(currentTab);
					fragTransaction.commit();
				} else if (view == registrationButton) {
					if (registrationFragment == null) {
						registrationFragment = new JoinUsFragment(context);
						fragTransaction.add(R.id.main_fragment, registrationFragment);
					}
					fragTransaction.show(registrationFragment);
					currentTab = 3;
					updateTabUi(currentTab);
					fragTransaction.commit();
				} else if (view == personalButton) {
					// Without a login the transaction is never committed, so the hides above are
					// discarded and the current tab stays visible while NewLoginActivity opens.
					if (AppUtils.getPrefBoolean(context, "isLogin")) {
						if (personalFragment == null) {
							personalFragment = new PersonalFragment(context);
							fragTransaction.add(R.id.main_fragment, personalFragment);
						}
						fragTransaction.show(personalFragment);
						currentTab = 4;
						updateTabUi(currentTab);
						fragTransaction.commit();
					} else {
						Intent intent = new Intent(context,
								NewLoginActivity.class);
						startActivity(intent);
					}
				}
			} else if(view == loginOrRegText){
				if (!AppUtils.getPrefBoolean(context, "isLogin")) {
					Intent intent = new Intent(context, NewLoginActivity.class);
					// Request code 111; when this activity comes back, onResume redraws the label
					// from the updated preferences.
					startActivityForResult(intent, 111);
				}
			} else if(view == scanButton) {
				// Permission handling is delegated to CameraPermission, and the result comes back
				// through onRequestPermissionsResult below.
				CameraPermission.requestCameraPermission(MainActivity.this);
			} else if(view == yqmButton) {
				Intent intent = new Intent(context,
						InputCodeActivity.class);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Starts CaptureActivity by explicit class; it does not check the camera permission itself.
	 */
	public void openScanner() {
		Intent intent = new Intent();
		intent.setClass(context, CaptureActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Every permission result is forwarded, with its request code and grant array, after the
		// superclass has seen it.
		CameraPermission.onRequestResult(MainActivity.this, requestCode, grantResults);
	}
	
	/**
	 * Package-private, so CameraPermission in the same package can show this toast without an
	 * instance field.
	 */
	void showCameraDeniedToast() {
		Toast.makeText(context, "拒绝授权将无法扫描二维码！", Toast.LENGTH_SHORT) .show();
	}
	
	void showGoToSettingsToast() {
		Toast.makeText(context, "请到设置中放开权限，否则无法扫描二维码！", Toast.LENGTH_SHORT) .show();
	}
	
	/**
	 * Builds the request by appending function=GetVersion to AppConstants.appUrl; the parsed
	 * UpdateDto arrives in updateHandler.
	 */
	public void checkUpdate() {
		DtoRequestTask<UpdateDto> task = new DtoRequestTask<UpdateDto>(
				context, UpdateDto.class, updateHandler);
		task.execute(new String[]{AppConstants.appUrl + "function=GetVersion"});
	}
	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
	 * where starting AppUpdater is allowed.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UpdateDto ud = (UpdateDto) msg.obj;
			String data = ud.getTypes();

			// An update runs only when types is "1", both vid and url are present, and
			// isVersionGreater ranks the server vid above the installed version name.
			if (data.equals("1")) {				
				if (ud.getVid() != null && ud.getUrl() != null) {
					if (AppUtils.isVersionGreater(ud.getVid(), AppUtils.getVersionName(context))) {
						try {
							AppUpdater au = new AppUpdater(MainActivity.this, new Handler(), ud.getUrl());
							au.checkUpdate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Two back presses within 2000 ms close the app: a press at t=0 shows the toast and stores 0's
	 * time, and a press at t=1500 gives a difference of 1500 < 2000, so it finishes and calls
	 * System.exit. A press at t=3000 instead gives 3000 > 2000, which shows the toast again and
	 * restarts the window. A difference of exactly 2000 matches neither branch and does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(firstBackPressTime == 0){
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstBackPressTime = System.currentTimeMillis();
			}else{
				secondBackPressTime = System.currentTimeMillis();
				if(firstBackPressTime != 0 && secondBackPressTime != 0 && (secondBackPressTime-firstBackPressTime) < 2000){
					finish();
					System.exit(0);
					return true;
				}else if(firstBackPressTime != 0 && secondBackPressTime != 0 && (secondBackPressTime-firstBackPressTime) > 2000){
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					firstBackPressTime = System.currentTimeMillis();
					secondBackPressTime = 0;
				}
			}
		}
		// Returns false for every other key and for each back press that does not exit, without
		// calling super.onKeyDown.
		return false;
	}

  /**
   * 加载用户积分信息
   */
	public void loadUserPoints() {
		// The user id comes from the "UserID" preference and is sent even when no one is logged
		// in; the JfXjDto reply goes to userInfoHandler.
		DtoRequestTask<JfXjDto> task = new DtoRequestTask<JfXjDto>(
				context, JfXjDto.class, userInfoHandler);
		task.execute(new String[]{AppConstants.appUrl + "function=GetJFXJ&uid=" + AppUtils.getPrefString(context, "UserID")});
	}
	
	/**
	 * On types "1" it caches name, points (jf), cash (xj) and display name (xm) in the private
	 * "UserInfo" file, then redraws the login label. Any other types value leaves both the
	 * preferences and the label untouched.
	 */
	private Handler userInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JfXjDto jxd = (JfXjDto) msg.obj;
			String data = jxd.getTypes();
			
			if (data.equals("1")) {
				SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putString("UserName", jxd.getUname());
				et.putString("jf", jxd.getJF());
				et.putString("xj", jxd.getXJ());
				et.putString("xm", jxd.getXm());
				// commit writes synchronously, so the values are saved before the label is redrawn
				// below.
				et.commit();
				
				if (AppUtils.getPrefBoolean(context, "isLogin")) {
					if (!AppUtils.getPrefString(context, "xm").equals("")) {
						loginOrRegText.setText(AppUtils.getPrefString(context, "xm"));
						loginOrRegText.setClickable(false);
					} else {
						loginOrRegText.setText("已登录");
						loginOrRegText.setClickable(false);
					}
				} else {
					loginOrRegText.setText("登录/注册");
					loginOrRegText.setClickable(true);
				}
			}
		}
	};

}
