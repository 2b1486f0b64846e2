/*
 * Builds a home screen whose sections are each filled from a separate network reply. onCreateView
 * binds the views, configures the shared ImageLoader and fires one request per section. Each reply
 * arrives as a Message on its own Handler, which draws only when the reply's types equals "1". The
 * ad pager is built in two steps: dots and pager are found first, and pages are created once the
 * ad-list reply lands. While the fragment is started, a scheduled executor advances the pager
 * every ten seconds by posting to pageHandler, sharing currentPage and a lock on adPager with the
 * main thread. The xsqk reply seeds a day/hour/minute/second countdown that a Timer ticks once a
 * second through countdownHandler, and clicks route to other activities, some only after a stored
 * login value is checked.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.AdDto;
import com.veltanix.kuaizhuanqian.dto.HomeDataDto;
import com.veltanix.kuaizhuanqian.dto.HomeDto;
import com.veltanix.kuaizhuanqian.dto.JdtjListDataDto;
import com.veltanix.kuaizhuanqian.dto.JdtjListDto;
import com.veltanix.kuaizhuanqian.dto.QiandaoDto;
import com.veltanix.kuaizhuanqian.dto.XSQKDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * View fields are found again on every onCreateView, while data such as adList and the countdown
 * counts live on the instance. Each Handler field is created at construction, so its messages are
 * handled on the looper of the thread that constructs the fragment.
 */
public class HomeFragment extends Fragment {
	/**
	 * Each onCreateView points them at the newest layout, and countdownHandler writes to whatever
	 * they point at last.
	 */
	private TextView dayView;
	private TextView hourView;
	private TextView minuteView;
	private TextView secondView;
	/**
	 * Relative path handed to StorageUtils.getOwnCacheDirectory to place the ImageLoader disk
	 * cache in app-owned storage.
	 */
	public static String cacheDirName = "imageloader/Cache";
	private Context context;
	private ViewPager adPager;
	private List<ImageView> adImages;
	private TextView adTitle;
	private View adDot0, adDot1, adDot2, adDot3;
	private TimerTask countdownTask;
	/**
	 * Written by AutoScrollTask on the scheduler thread and by onPageSelected on the main thread,
	 * and read by pageHandler; volatile makes each write visible across those threads.
	 */
	private volatile int currentPage = 0;
	/**
	 * Countdown state: xsqkHandler seeds all four from the reply's deadline, and countdownHandler
	 * decrements them once per tick with borrowing.
	 */
	private long dayCount, hourCount, minuteCount, secondCount;
	private ImageView zgggImage1, zgggImage2;
	private TextView zgggTitle1,zgggTitle2,zgggIntro1,zgggIntro2,zgggSygk1,zgggSygk2,zgggPrice1,zgggPrice2;
	private TextView registerText, zxsxMoreBtn, zrggMoreBtn, vipMoreBtn;
	private ImageView xsqkImage, adPic1, adPic2, adPic3;
	private TextView xsqkTitle, xsqkFbt, xsqkPrice;
	private LinearLayout syggLayout, gnzsLayout, zcpdLayout, mrqdLayout, galleryLayout;
	/**
	 * A fresh executor is created on every onStart, because onStop shuts the previous one down and
	 * a shut-down executor accepts no new tasks.
	 */
	private ScheduledExecutorService scheduler;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private List<AdDto> adList;
	/**
	 * Holds the four dots found in initAdDots, in order, so dot i marks page i.
	 */
	private List<View> dotViews;
	/**
	 * Collects the dots that initAdPages makes visible for loaded ads.
	 */
	private List<View> visibleDots;
	private NoScrollGridView zrggGridView;
	private HomeGridAdapter homeGridAdapter;
	private JdtjListAdapter jdtjAdapter;
	/**
	 * One timer per fragment instance, created at construction and cancelled in onDestroy; after
	 * that cancel no further task can be scheduled on it.
	 */
	private Timer countdownTimer = new Timer();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment the framework recreates comes through the no-argument constructor.
		context = getActivity();
		View root = inflater.inflate(R.layout.home_fragment, container, false);
		initViews(root);
		// The singleton must be initialised before any displayImage call; every call that uses it
		// sits in a reply handler, and those run after this method returns.
		initImageLoader();
		imageLoader = ImageLoader.getInstance();
		// Shared options for pager pages, gallery items and jdtj rows: the banner drawable stands
		// in while loading, for an empty URI and on failure, and RGB_565 uses two bytes per pixel
		// instead of ARGB_8888's four.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.top_banner_android)
				.showImageForEmptyUri(R.drawable.top_banner_android)
				.showImageOnFail(R.drawable.top_banner_android)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		// Besides finding the dots and pager, this sends the ad-list request whose reply creates
		// the pages.
		initAdDots(root);
		// These requests are independent, and their replies may arrive in any order, because each
		// one touches only its own section's views.
		loadAdTypes2();
		loadAdTypes3();
		loadAdTypes4();
		loadXsqk();
		loadHomeList();
		loadHotList();
		loadZgggs();
		loadJdtj();
		return root;
	}

	/**
	 * With this constructor the context field stays null until onCreateView fills it from
	 * getActivity().
	 */
	public HomeFragment() {
	}

	/**
	 * All requests, adapters, inflaters and intents here use this context. onCreateView sets it to
	 * the hosting activity.
	 */
	public HomeFragment(Context context) {
		this.context = context;
	}

	/**
	 * Finds every view of the layout and wires the click handlers. The four section layouts, the
	 * three more-buttons and both zggg images share clickListener, which tells them apart by
	 * identity.
	 */
	private void initViews(View root) {
	    galleryLayout = (LinearLayout) root.findViewById(R.id.mygallery);
		registerText = (TextView) root.findViewById(R.id.log_reg);
		xsqkImage = (ImageView) root.findViewById(R.id.xsqk_pic);
		xsqkTitle = (TextView) root.findViewById(R.id.xsqk_title);
		xsqkFbt = (TextView) root.findViewById(R.id.xsqk_fbt);
		xsqkPrice = (TextView) root.findViewById(R.id.xsqk_price);
		zxsxMoreBtn = (TextView) root.findViewById(R.id.zxsx_more_btn);
		zrggMoreBtn = (TextView) root.findViewById(R.id.zrgg_more_btn);
		vipMoreBtn = (TextView) root.findViewById(R.id.vip_more_btn);
		syggLayout = (LinearLayout) root.findViewById(R.id.sygg_layout);
		gnzsLayout = (LinearLayout) root.findViewById(R.id.gnzs_layout);
		zcpdLayout = (LinearLayout) root.findViewById(R.id.zcpd_layout);
		mrqdLayout = (LinearLayout) root.findViewById(R.id.mrqd_layout);
		zgggImage1 = (ImageView) root.findViewById(R.id.zggg_pic1);
		zgggImage2 = (ImageView) root.findViewById(R.id.zggg_pic2);
		zgggTitle1 = (TextView) root.findViewById(R.id.zggg_title1);
		zgggTitle2 = (TextView) root.findViewById(R.id.zggg_title2);
		zgggIntro1 = (TextView) root.findViewById(R.id.zggg_introduce1);
		zgggIntro2 = (TextView) root.findViewById(R.id.zggg_introduce2);
		zgggSygk1 = (TextView) root.findViewById(R.id.zggg_sygk1);
		zgggSygk2 = (TextView) root.findViewById(R.id.zggg_sygk2);
		zgggPrice1 = (TextView) root.findViewById(R.id.zggg_price1);
		zgggPrice2 = (TextView) root.findViewById(R.id.zggg_price2);
		dayView = (TextView) root.findViewById(R.id.day);
		hourView = (TextView) root.findViewById(R.id.hour);
		minuteView = (TextView) root.findViewById(R.id.min);
		secondView = (TextView) root.findViewById(R.id.sec);
		adPic1 = (ImageView) root.findViewById(R.id.ad_pic1);
		adPic2 = (ImageView) root.findViewById(R.id.ad_pic2);
		adPic3 = (ImageView) root.findViewById(R.id.ad_pic3);
		syggLayout.setOnClickListener(clickListener);
		gnzsLayout.setOnClickListener(clickListener);
		zcpdLayout.setOnClickListener(clickListener);
		mrqdLayout.setOnClickListener(clickListener);
		zxsxMoreBtn.setOnClickListener(clickListener);
		zrggMoreBtn.setOnClickListener(clickListener);
		vipMoreBtn.setOnClickListener(clickListener);
		zgggImage1.setOnClickListener(clickListener);
		zgggImage2.setOnClickListener(clickListener);
		// The grid gets a fixed four-cell adapter whose cells stay blank until hotListHandler
		// supplies items.
		zrggGridView = (NoScrollGridView) root.findViewById(R.id.zrgg_gridview);
		homeGridAdapter = new HomeGridAdapter(context);
		zrggGridView.setAdapter(homeGridAdapter);
		jdtjAdapter = new JdtjListAdapter(context);
		
		zrggGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A blank cell, before the reply or past its items, opens nothing.
				if (homeGridAdapter.items == null || position >= homeGridAdapter.items.size()) {
					return;
				}
			    // Login gating here reads the stored UserID, and an empty value sends the user to
			    // login. clickListener reads the isLogin flag instead.
			    String uid = AppUtils.getPrefString(context, "UserID");
				if (!uid.equals("")) {
					Intent intent = new Intent(context, VideoDetailActivity.class);
					// The spid comes from the adapter's item at the tapped position, which the
					// guard above keeps inside the list.
					intent.putExtra("spid", ((HomeDataDto)parent.getAdapter().getItem(position)).getSpid());
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, NewLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		xsqkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the grid, this card decides on login by whether the stored UserID is empty.
				String uid = AppUtils.getPrefString(context, "UserID");
				if (uid.equals("")) {
					Intent intent = new Intent(context, NewLoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, VideoDetailActivity.class);
					// The tag is set by xsqkHandler; before that reply arrives the tag is null,
					// and the concatenation yields the text "null".
					intent.putExtra("spid", ""+xsqkImage.getTag());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader() {
		// Configures the ImageLoader singleton with a 12 MB LRU memory cache (12 * 1024 * 1024 =
		// 12,582,912 bytes), a disk cache in cacheDir and LIFO queueing, so the most recently
		// requested images load first.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, cacheDirName);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).memoryCache(new LruMemoryCache(12 * 1024 * 1024)).memoryCacheSize(12 * 1024 * 1024).diskCacheSize(32 * 1024 * 1024).diskCacheFileCount(100).diskCache(new UnlimitedDiskCache(cacheDir)).threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化广告页面下的点
	 * 
	 * @param root
	 */
	private void initAdDots(View root) {
		// Sends the ad-list request first; the lists and views below are created in this same
		// call, before adPagesHandler, which reads them, can handle the reply.
		loadAdList();
		adImages = new ArrayList<ImageView>();
		dotViews = new ArrayList<View>();
		visibleDots = new ArrayList<View>();
		adDot0 = root.findViewById(R.id.ad_dot0);
		adDot1 = root.findViewById(R.id.ad_dot1);
		adDot2 = root.findViewById(R.id.ad_dot2);
		adDot3 = root.findViewById(R.id.ad_dot3);
		// Insertion order matters: onPageSelected and initAdPages index this list by page
		// position, so four dots allow at most four pages, and adPagesHandler maps at most three
		// ads.
		dotViews.add(adDot0);
		dotViews.add(adDot1);
		dotViews.add(adDot2);
		dotViews.add(adDot3);
		adTitle = (TextView) root.findViewById(R.id.ad_title);
		adPager = (ViewPager) root.findViewById(R.id.ad);
	}

	/**
	 * 初始化广告页面
	 */
	private void initAdPages() {
		// Builds one ImageView per ad, index-aligned with adList, and reveals the matching dot.
		// Example: with two ads, dots 0 and 1 become visible and join visibleDots, while dots 2
		// and 3 keep the visibility they had.
		for (int i = 0; i < adList.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageLoader.displayImage(adList.get(i).getImgUrl(), imageView, displayOptions);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			adImages.add(imageView);
			dotViews.get(i).setVisibility(View.VISIBLE);
			visibleDots.add(dotViews.get(i));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreateView already requests these three sections; these requests run again on every
		// resume, so remaining counts are redrawn when the user returns to this screen.
		loadHomeList();
		loadHotList();
		loadZgggs();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Auto-scroll runs while the fragment is started; onStop shuts the scheduler down.
		startAutoScroll();
	}

	/**
	 * The first advance runs one second after start, then every ten seconds at a fixed rate.
	 */
	private void startAutoScroll() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 10, TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {
		super.onStop();
		// shutdown lets a tick that is already running finish but stops further ticks; the next
		// onStart builds a new executor.
		scheduler.shutdown();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown ticks for good, since the timer is cancelled and not recreated.
		countdownTimer.cancel();
	}

	/**
	 * lastPosition starts at 0 in each new listener, which adPagesHandler creates per reply, and
	 * records which dot to reset on the next selection.
	 */
	private class AdPageChangeListener implements ViewPager.OnPageChangeListener {
		private int lastPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Storing the page lets auto-scroll continue from a page the user swiped to. Example:
			// after a swipe to page 1 with three images, the next tick moves to (1 + 1) % 3 = 2.
			currentPage = position;
			AdDto adInfo = adList.get(position);
			adTitle.setText(adInfo.getTitle());
			// Example: moving from page 0 to page 2 resets dot 0 to normal, focuses dot 2 and sets
			// lastPosition to 2.
			dotViews.get(lastPosition).setBackgroundResource(R.drawable.dot_normal);
			dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
			lastPosition = position;
		}
	}

	/**
	 * Serves the prebuilt images in adImages instead of creating views, so getCount and every
	 * position rely on adImages having at least adList.size() entries.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView object is reused each time its page is instantiated.
			ImageView iv = adImages.get(position);
			((ViewPager) container).addView(iv);
			// The ad is captured per page, so a tap opens the target URL of the ad that this page
			// shows.
			final AdDto adItem = adList.get(position);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WebViewActivity.class);
					i.putExtra("title", "商品信息");
					i.putExtra("url", adItem.getTargetUrl());
					startActivity(i);
				}
			});
			// Returning the view itself is what makes isViewFromObject's identity check match.
			return iv;
		}

		/**
		 * Removing the view detaches it from the pager, so the same ImageView can be added again
		 * when its page is instantiated once more; a view cannot be added while it still has a
		 * parent.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state, which matches the empty
			// restoreState.
			return null;
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	/**
	 * Runs on the scheduler thread, which must not touch views, so it only computes the next page
	 * and posts a message for pageHandler to apply.
	 */
	private class AutoScrollTask implements Runnable {
		public void run() {
			// Holds the same lock that adPagesHandler holds while initAdPages fills adImages, so
			// the size read here is not taken while the list is being filled.
			synchronized (adPager) {
				// ads may not be loaded yet; skip this tick instead of dividing by zero
				if (adImages.isEmpty()) {
					return;
				}
				// Wraps around to the start. Example: with three images, page 2 advances to (2 +
				// 1) % 3 = 0.
				currentPage = (currentPage + 1) % adImages.size();
				pageHandler.obtainMessage().sendToTarget();
			}
		}
	}

	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Applied on the handler's thread, reading whatever currentPage holds when the message
			// is handled.
			adPager.setCurrentItem(currentPage);
		}
	};

	/**
	 * 倒计时
	 */
	private Handler countdownHandler = new Handler() {
		// Each tick removes one second and borrows upward. Example: 1 day 00:00:00 becomes seconds
		// -1, then minutes -1, then hours -1, which ends as 0 days 23:59:59.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			secondCount--;
			if (secondCount < 0) {
				minuteCount--;
				secondCount = 59;
				if (minuteCount < 0) {
					hourCount--;
					minuteCount = 59;
					if (hourCount < 0) {
						dayCount--;
						hourCount = 23;
					}
				}
			}
			// Past the deadline the countdown shows zeros and stops.
			if (dayCount < 0) {
				// Example: at 0 days 00:00:00 the next tick borrows through to days = -1, so all
				// four values are reset to zero and the task is cancelled; the timer itself keeps
				// running.
				dayCount = hourCount = minuteCount = secondCount = 0;
				countdownTask.cancel();
			}
			// All four fields are rendered through AppUtils.padZero, into whichever views the
			// latest onCreateView bound.
			dayView.setText(AppUtils.padZero(dayCount));
			hourView.setText(AppUtils.padZero(hourCount));
			minuteView.setText(AppUtils.padZero(minuteCount));
			secondView.setText(AppUtils.padZero(secondCount));
		}
	};

	public void loadAdList() {
		// The handler casts msg.obj to HomeDto, so the task is expected to deliver the parsed
		// reply there.
		DtoRequestTask<HomeDto> dtoTask = new DtoRequestTask<HomeDto>(context, HomeDto.class, adPagesHandler);
		dtoTask.execute(AppConstants.appUrl + "function=GGlist&types=1");
	}

	private Handler adPagesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For every reply, types "1" is the success value; any other value shows the failure
			// toast and leaves the pager as it was.
			HomeDto adResult = (HomeDto) msg.obj;
			if (adResult.getTypes().equals("1")) {
				List<AdDto> newAdList = new ArrayList<AdDto>();
				// Replies with 1 to 3 entries are mapped, longer ones by their first 3. An empty reply
				// leaves adList empty.
				if (adResult.getDate().size() == 1) {
					AdDto item1 = new AdDto();
					item1.setImgUrl(adResult.getDate().get(0).getFMediaImgPath());
					item1.setTargetUrl(adResult.getDate().get(0).getUrl());
					item1.setTitle(adResult.getDate().get(0).getFMediaName());
					item1.setAd(false);
					newAdList.add(item1);
				} else if (adResult.getDate().size() == 2) {
					AdDto item1 = new AdDto();
					item1.setImgUrl(adResult.getDate().get(0).getFMediaImgPath());
					item1.setTargetUrl(adResult.getDate().get(0).getUrl());
					item1.setTitle(adResult.getDate().get(0).getFMediaName());
					item1.setAd(false);
					newAdList.add(item1);
					AdDto item2 = new AdDto();
					item2.setImgUrl(adResult.getDate().get(1).getFMediaImgPath());
					item2.setTargetUrl(adResult.getDate().get(1).getUrl());
					item2.setTitle(adResult.getDate().get(1).getFMediaName());
					item2.setAd(false);
					newAdList.add(item2);
				} else if (adResult.getDate().size() >= 3) {
					AdDto item1 = new AdDto();
					item1.setImgUrl(adResult.getDate().get(0).getFMediaImgPath());
					item1.setTargetUrl(adResult.getDate().get(0).getUrl());
					item1.setTitle(adResult.getDate().get(0).getFMediaName());
					item1.setAd(false);
					newAdList.add(item1);
					AdDto item2 = new AdDto();
					item2.setImgUrl(adResult.getDate().get(1).getFMediaImgPath());
					item2.setTargetUrl(adResult.getDate().get(1).getUrl());
					item2.setTitle(adResult.getDate().get(1).getFMediaName());
					item2.setAd(false);
					newAdList.add(item2);
					AdDto item3 = new AdDto();
					item3.setImgUrl(adResult.getDate().get(2).getFMediaImgPath());
					item3.setTargetUrl(adResult.getDate().get(2).getUrl());
					item3.setTitle(adResult.getDate().get(2).getFMediaName());
					item3.setAd(false);
					newAdList.add(item3);
				}
				// The new list replaces adList before initAdPages, which iterates it.
				adList = newAdList;
				// 根据广告数据初始化页面; the scroll task reads adImages under the same lock
				synchronized (adPager) {
					initAdPages();
				}
				// 设置广告条的adapter
				adPager.setAdapter(new ImagePagerAdapter());
				adPager.setOnPageChangeListener(new AdPageChangeListener());
			} else {
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shared by the three slot requests, types 2, 3 and 4. The picture a reply fills is chosen by
	 * its first entry's FMediaName matching one of three marker names, not by which request was
	 * sent. A name that matches none of them changes nothing, and only the first entry of each
	 * reply is used.
	 */
	private Handler adImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final HomeDto adResult = (HomeDto) msg.obj;
			if (adResult.getTypes().equals("1")) {
				// An empty slot reply leaves the pictures as they were.
				if (adResult.getDate().isEmpty()) {
					return;
				}
				if (adResult.getDate().get(0).getFMediaName().equals("上")) {
					ImageLoader.getInstance().displayImage(adResult.getDate().get(0).getFMediaImgPath(), adPic1);
					adPic1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, WebViewActivity.class);
							i.putExtra("title", "商品信息");
							// The URL is read from the captured reply when the picture is tapped.
							i.putExtra("url", adResult.getDate().get(0).getUrl());
							startActivity(i);
						}
					});
				} else if (adResult.getDate().get(0).getFMediaName().equals("中")) {
					ImageLoader.getInstance().displayImage(adResult.getDate().get(0).getFMediaImgPath(), adPic2);
					adPic2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, WebViewActivity.class);
							i.putExtra("title", "商品信息");
							i.putExtra("url", adResult.getDate().get(0).getUrl());
							startActivity(i);
					    }
					});
				} else if (adResult.getDate().get(0).getFMediaName().equals("下")) {
					ImageLoader.getInstance().displayImage(adResult.getDate().get(0).getFMediaImgPath(), adPic3);
					adPic3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, WebViewActivity.class);
							i.putExtra("title", "商品信息");
							i.putExtra("url", adResult.getDate().get(0).getUrl());
							startActivity(i);
						}
					});
				}
			} else {
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void loadAdTypes2() {
		// The three slot requests differ only in the types parameter and share adImageHandler.
		DtoRequestTask<HomeDto> dtoTask = new DtoRequestTask<HomeDto>(context, HomeDto.class, adImageHandler);
		dtoTask.execute(AppConstants.appUrl + "function=GGlist&types=2");
	}

	public void loadAdTypes3() {
		DtoRequestTask<HomeDto> dtoTask = new DtoRequestTask<HomeDto>(context, HomeDto.class, adImageHandler);
		dtoTask.execute(AppConstants.appUrl + "function=GGlist&types=3");
	}

	public void loadAdTypes4() {
		DtoRequestTask<HomeDto> dtoTask = new DtoRequestTask<HomeDto>(context, HomeDto.class, adImageHandler);
		dtoTask.execute(AppConstants.appUrl + "function=GGlist&types=4");
	}

	public void loadXsqk() {
		// The reply's first entry fills the xsqk card and seeds the countdown.
		DtoRequestTask<XSQKDto> dtoTask = new DtoRequestTask<XSQKDto>(context, XSQKDto.class, xsqkHandler);
		dtoTask.execute(AppConstants.appUrl + "function=XSQKlist");
	}

	private Handler xsqkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			XSQKDto xsqkResult = (XSQKDto) msg.obj;
			if (xsqkResult.getTypes().equals("1")) {
				// An empty reply leaves the card as it was.
				if (xsqkResult.getDate().isEmpty()) {
					return;
				}
				// Only the first entry is shown; its spid goes into the image tag, which the
				// card's click handler reads.
				ImageLoader.getInstance().displayImage(xsqkResult.getDate().get(0).getFMediaImgPath(), xsqkImage);
				xsqkImage.setTag(xsqkResult.getDate().get(0).getSpid());
				xsqkTitle.setText(xsqkResult.getDate().get(0).getFMediaName());
				xsqkFbt.setText(xsqkResult.getDate().get(0).getFbt());
				// The price is set only when ggjz is present; otherwise the text stays as the
				// layout defines it.
				if (xsqkResult.getDate().get(0).getGgjz() != null) 
					xsqkPrice.setText(xsqkResult.getDate().get(0).getGgjz() + "虾");
				try {
					// A deadline already past shows zeros and starts no timer, so an earlier
					// countdown, if any, keeps its task.
					if (AppUtils.isDateBeforeNow(xsqkResult.getDate().get(0).getGgqx())) {
						dayView.setText("0");
						hourView.setText("0");
						minuteView.setText("0");
						secondView.setText("0");
					} else {
						// getRemainingTime returns an array read as days, hours, minutes and
						// seconds at indices 0 to 3, and each count takes one element.
						dayCount = AppUtils.getRemainingTime(xsqkResult.getDate().get(0).getGgqx())[0];
						hourCount = AppUtils.getRemainingTime(xsqkResult.getDate().get(0).getGgqx())[1];
						minuteCount = AppUtils.getRemainingTime(xsqkResult.getDate().get(0).getGgqx())[2];
						secondCount = AppUtils.getRemainingTime(xsqkResult.getDate().get(0).getGgqx())[3];
						// A reply handled again, as when the view is created anew, replaces the
						// running countdown.
						if (countdownTask != null) {
							countdownTask.cancel();
						}
						// The timer thread only posts a message, and countdownHandler changes the
						// counts and views on its own thread.
						countdownTask = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								countdownHandler.sendMessage(message);
							}
						};
						// The first tick runs at once, so the display starts one second below the
						// computed time. Example: 5 seconds remaining shows 04.
						countdownTimer.schedule(countdownTask, 0, 1000);
					}
				} catch (ParseException e) {
					// On a ParseException the card's text and image are already set; only the
					// countdown is left as it was.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void loadHomeList() {
		DtoRequestTask<HomeDto> dtoTask = new DtoRequestTask<HomeDto>(context, HomeDto.class, homeListHandler);
		// Requests SPlist with types=1 and top=7 for the horizontal gallery.
		dtoTask.execute(AppConstants.appUrl + "function=SPlist&types=1" + "&top=7");
	}

	private Handler homeListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HomeDto homeResult = (HomeDto) msg.obj;
			if (homeResult.getTypes().equals("1")) {
				// The gallery is cleared only when the first item is about to be added, so an
				// empty reply keeps the items already shown, while a non-empty one replaces them
				// all.
				for (int i = 0; i <homeResult.getDate().size(); i++) {
					if (i == 0) {
						galleryLayout.removeAllViews();
					}
					// Passing the index gives each item its displayed rank, i + 1.
					View v = createZxsxItem(homeResult.getDate().get(i), i);
					galleryLayout.addView(v);
				}
			} else {
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 创建横向列表的item
	private View createZxsxItem(final HomeDataDto dataDto, int position) {
		// Creates one gallery entry whose width is a third of the screen, with a square picture.
		// Example: a 1080-pixel screen gives a 360-pixel-wide entry with a 360 x 360 picture.
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the root's layout parameters from XML are not applied; the
		// explicit parameters below set the sizes.
		View view = inflater.inflate(R.layout.zxsx_gridview1_item, null);
		RelativeLayout zxsxLayout = (RelativeLayout) view.findViewById(R.id.zxsx_layout);
		ImageView zxsxPic = (ImageView) view.findViewById(R.id.zxsx_pic);
		TextView orderNumber = (TextView) view.findViewById(R.id.order_number);
		TextView zxsxSygk = (TextView) view.findViewById(R.id.zxsx_sygk);
		TextView zxsxTitle = (TextView) view.findViewById(R.id.zxsx_title);
		
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearParams.width = getScreenWidth()/3;
		zxsxLayout.setLayoutParams(linearParams);
		
		RelativeLayout.LayoutParams linearParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearParams1.width = getScreenWidth()/3;
		linearParams1.height = linearParams1.width;
		zxsxPic.setLayoutParams(linearParams1);
		
		imageLoader.displayImage(dataDto.getFMediaImgPath(), zxsxPic, displayOptions);
		orderNumber.setText("" + (position + 1));
		zxsxSygk.setText("剩余" + dataDto.getSycs() + "次");
		zxsxTitle.setText(dataDto.getFMediaName());
		zxsxPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same UserID check as the grid: empty goes to login, otherwise the detail
				// screen for this entry's spid.
				String uid = AppUtils.getPrefString(context, "UserID");
				if (!uid.equals("")) {
					Intent intent = new Intent(context, VideoDetailActivity.class);
					intent.putExtra("spid", dataDto.getSpid());
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, NewLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		return view;
	}

	/**
	 * Reads the width in pixels of the default display. It uses getActivity() rather than the
	 * stored context, so the fragment must be attached when it is called.
	 */
	public int getScreenWidth() {
		WindowManager wm = getActivity().getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	public void loadHotList() {
		DtoRequestTask<HomeDto> dtoTask = new DtoRequestTask<HomeDto>(context, HomeDto.class, hotListHandler);
		// Requests SPlist with types=3 and top=4 for the four-cell grid.
		dtoTask.execute(AppConstants.appUrl + "function=SPlist&types=3" + "&top=4");
	}

	private Handler hotListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HomeDto homeResult = (HomeDto) msg.obj;
			if (homeResult.getTypes().equals("1")) {
				// The list replaces the adapter's items and triggers a redraw; the grid still
				// shows four cells and fills only those with data.
				homeGridAdapter.setItems(homeResult.getDate());
			} else {
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void loadZgggs() {
		DtoRequestTask<HomeDto> dtoTask = new DtoRequestTask<HomeDto>(context, HomeDto.class, zgggHandler);
		// Requests SPlist with types=4 and top=2 for the pair of zggg cards.
		dtoTask.execute(AppConstants.appUrl + "function=SPlist&types=4" + "&top=2");
	}

	private Handler zgggHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HomeDto homeResult = (HomeDto) msg.obj;
			if (homeResult.getTypes().equals("1")) {
				// An empty list hides both cards, one entry fills the first and hides the second,
				// and two or more fill both from the first two entries.
				if(homeResult.getDate().size() < 1){
					zgggImage1.setVisibility(View.GONE);
					zgggTitle1.setVisibility(View.GONE);
					zgggIntro1.setVisibility(View.GONE);
					zgggSygk1.setVisibility(View.GONE);
					zgggPrice1.setVisibility(View.GONE);
					zgggImage2.setVisibility(View.GONE);
					zgggTitle2.setVisibility(View.GONE);
					zgggIntro2.setVisibility(View.GONE);
					zgggSygk2.setVisibility(View.GONE);
					zgggPrice2.setVisibility(View.GONE);
				}else if(homeResult.getDate().size() == 1){
					ImageLoader.getInstance().displayImage(homeResult.getDate().get(0).getFMediaImgPath(), zgggImage1);
					// The spid is stored as an Integer tag for clickListener's last branch; a spid
					// that is not a decimal integer makes Integer.parseInt throw
					// NumberFormatException.
					zgggImage1.setTag(Integer.parseInt(homeResult.getDate().get(0).getSpid()));

					zgggTitle1.setText(homeResult.getDate().get(0).getFMediaName());
					zgggIntro1.setText(homeResult.getDate().get(0).getFbt());
					zgggSygk1.setText("剩余"+homeResult.getDate().get(0).getSycs()+"次");
					zgggPrice1.setText(homeResult.getDate().get(0).getGgjz()+"虾");
					zgggImage2.setVisibility(View.GONE);
					zgggTitle2.setVisibility(View.GONE);
					zgggIntro2.setVisibility(View.GONE);
					zgggSygk2.setVisibility(View.GONE);
					zgggPrice2.setVisibility(View.GONE);
				}else if(homeResult.getDate().size() > 1){
					ImageLoader.getInstance().displayImage(homeResult.getDate().get(0).getFMediaImgPath(), zgggImage1);
					ImageLoader.getInstance().displayImage(homeResult.getDate().get(1).getFMediaImgPath(), zgggImage2);

					zgggImage1.setTag(Integer.parseInt(homeResult.getDate().get(0).getSpid()));
					zgggImage2.setTag(Integer.parseInt(homeResult.getDate().get(1).getSpid()));

					zgggTitle1.setText(homeResult.getDate().get(0).getFMediaName());

					zgggTitle2.setText(homeResult.getDate().get(1).getFMediaName());
					zgggIntro1.setText(homeResult.getDate().get(0).getFbt());
					zgggIntro2.setText(homeResult.getDate().get(1).getFbt());
					zgggSygk1.setText("剩余"+homeResult.getDate().get(0).getSycs()+"次");
					zgggSygk2.setText("剩余"+homeResult.getDate().get(1).getSycs()+"次");
					zgggPrice1.setText(homeResult.getDate().get(0).getGgjz()+"虾");
					zgggPrice2.setText(homeResult.getDate().get(1).getGgjz()+"虾");
				}
			} else {
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Routes the views that share this listener. The types 1, 3 and 4 passed to
	 * MoreAdvertisementActivity match the SPlist types this fragment requests for the gallery, the
	 * grid and the zggg pair. The final branch handles the two zggg images, which are the only
	 * other views registered here.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			if (v == syggLayout) {
				intent = new Intent(context, MoreAdvertisementActivity.class);
				intent.putExtra("titleStr", "所有广告");
				intent.putExtra("type", "0");
				startActivity(intent);
			} else if (v == mrqdLayout) {
				// Check-in and the zcpd list require the isLogin flag; without it they open the
				// login screen.
				boolean isLogin = AppUtils.getPrefBoolean(context, "isLogin");
				if (isLogin) {
					signIn();
				} else {
					intent = new Intent(context, NewLoginActivity.class);
					startActivity(intent);
				}
			} else if (v == zcpdLayout) {
				boolean isLogin = AppUtils.getPrefBoolean(context, "isLogin");
				if (isLogin) {
					intent = new Intent(context, ZCListActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(context, NewLoginActivity.class);
					startActivity(intent);
				}
			} else if (v == gnzsLayout) {
				intent = new Intent(context, TodayHotListActivity.class);
				startActivity(intent);
			} else if (v == zxsxMoreBtn) {
				intent = new Intent(context, MoreAdvertisementActivity.class);
				intent.putExtra("titleStr", "最新上线");
				intent.putExtra("type", "1");
				startActivity(intent);
			} else if (v == zrggMoreBtn) {
				intent = new Intent(context, MoreAdvertisementActivity.class);
				intent.putExtra("titleStr", "最热广告");
				intent.putExtra("type", "3");
				startActivity(intent);
			} else if (v == vipMoreBtn) {
				intent = new Intent(context, MoreAdvertisementActivity.class);
				intent.putExtra("titleStr", "VIP广告");
				intent.putExtra("type", "4");
				startActivity(intent);
			} else {
				boolean isLogin = AppUtils.getPrefBoolean(context, "isLogin");
				if (isLogin) {
					intent = new Intent(context, VideoDetailActivity.class);
					// The tag is the Integer spid set by zgggHandler, turned into text here for
					// the detail screen.
					intent.putExtra("spid", ""+v.getTag());
					startActivity(intent);
				} else {
					intent = new Intent(context, NewLoginActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	public void signIn() {
		// Check-in is sent with the stored UserID in the URL, and the reply is parsed as a
		// QiandaoDto for signHandler.
		ObjectRequestTask<QiandaoDto> dtoTask = new ObjectRequestTask<QiandaoDto>(context, QiandaoDto.class, signHandler);
		dtoTask.execute(AppConstants.appUrl + "function=QianDao" + "&uid="+AppUtils.getPrefString(context,"UserID"));
	}

	private Handler signHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			QiandaoDto qiandaoResult = (QiandaoDto) msg.obj;
			// On success the ts and jb values are passed to the check-in screen; any other types
			// shows the failure toast.
			if (qiandaoResult.getTypes().equals("1")) {
				Intent intent = new Intent(context, QianDaoActivity.class);
				intent.putExtra("ts", qiandaoResult.getTs());
				intent.putExtra("jb", qiandaoResult.getJb());
				startActivity(intent);
			} else {
				Toast.makeText(context, "签到失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void loadJdtj() {
		DtoRequestTask<JdtjListDto> dtoTask = new DtoRequestTask<JdtjListDto>(context, JdtjListDto.class, jdtjHandler);
		// Requests JDTJlist with lb=1 for jdtjAdapter.
		dtoTask.execute(AppConstants.appUrl + "function=JDTJlist&lb=1");
	}

	private Handler jdtjHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JdtjListDto jdtjResult = (JdtjListDto) msg.obj;
			// Unlike the other handlers, a reply with another types value is dropped without a
			// toast.
			if (jdtjResult.getTypes().equals("1")) {
				jdtjAdapter.setItems(jdtjResult.getDate());
			}
		}
	};
	// 精典推荐的 list  适配器
    class JdtjListAdapter extends BaseAdapter{
        /**
         * Takes its own context for inflating rows and does not read the fragment's field.
         */
        private Context context;  
        private List<JdtjListDataDto> items;
		
        public JdtjListAdapter(Context context) {  
            this.context = context;  
        }
        
        public void setItems(List<JdtjListDataDto> dataItems) {  
            items = dataItems;  
            notifyDataSetChanged();  
        }
        
        @Override  
        public int getCount() {
            // The row count is fixed at two whatever items holds; getView fills only rows that
            // have data.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return getItemData(position);  
        }

        public JdtjListDataDto getItemData(int position) {  
            // This does no bounds check: items must be set and the position must be below
            // items.size().
            return items.get(position);  
        } 
        
        @Override  
        public long getItemId(int position) {
            return position;
        }
        
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {
            JdtjViewHolder holder;  
            if (convertView == null) {  
                // Rows are inflated only when no recycled view is offered; the holder stored in
                // the tag saves repeated findViewById calls on recycled rows.
                convertView = LayoutInflater.from(context).inflate(R.layout.jdtj_list_item, null);  
                holder = new JdtjViewHolder();  
                
                holder.image = (ImageView) convertView.findViewById(R.id.list_img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.source = (TextView) convertView.findViewById(R.id.source);
                
                convertView.setTag(holder);  
            } else {
                holder = (JdtjViewHolder) convertView.getTag();
            }
            // Before the reply, or for positions past the list, the row is returned unchanged,
            // with whatever the inflated or recycled view shows.
            if (items != null && items.size() > 0 && position < items.size()) {  
            	JdtjListDataDto itemData = items.get(position);  
                ImageLoader.getInstance().displayImage(itemData.getDhtp(), holder.image, displayOptions);
                holder.title.setText(itemData.getTitle());  
                holder.subtitle.setText(itemData.getFbt());  
                holder.source.setText(itemData.getAddtime());
            }
            return convertView;
        }
        
        class JdtjViewHolder {  
            private ImageView image;
            private TextView title;
            private TextView subtitle;
            private TextView source;
        }  
    }  
	
	// gridview 的适配器
    class HomeGridAdapter extends BaseAdapter{
        private Context context;  
        private List<HomeDataDto> items;
		
        public HomeGridAdapter(Context context) {  
            this.context = context;  
        }  
        
        public void setItems(List<HomeDataDto> dataItems) {  
            items = dataItems;  
            notifyDataSetChanged();  
        }
        
        @Override  
        public int getCount() {  
            // The grid always has four cells; the item click guard in initViews relies on the same
            // count.
            return 4;  
        }

        @Override  
        public Object getItem(int position) {  
            return getItemData(position);  
        }

        public HomeDataDto getItemData(int position) {  
            // This does no bounds check: callers must pass a position below items.size().
            return items.get(position);  
        } 
        
        @Override  
        public long getItemId(int position) {  
            return position;  
        }
        
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            HomeGridViewHolder holder;  
            if (convertView == null) {  
                convertView = LayoutInflater.from(context).inflate(R.layout.zrgg_gridview_item, null);  
                holder = new HomeGridViewHolder();  
                
                holder.pic = (ImageView) convertView.findViewById(R.id.zrgg_pic);
                holder.sygk = (TextView) convertView.findViewById(R.id.zrgg_sygk);
                holder.title = (TextView) convertView.findViewById(R.id.zrgg_title);
                holder.introduce = (TextView) convertView.findViewById(R.id.zrgg_introduce);
                
                convertView.setTag(holder);  
            } else {
                holder = (HomeGridViewHolder) convertView.getTag();  
            }
            // Cells without data keep their previous content, which for a freshly inflated cell is
            // the layout's default.
            if (items != null && items.size() > 0 && position < items.size()) {  
                HomeDataDto itemData = items.get(position);    
                // No options are passed here, so the defaults configured in initImageLoader
                // (memory and disk caching) apply.
                ImageLoader.getInstance().displayImage(itemData.getFMediaImgPath(), holder.pic);
                holder.sygk.setText("剩余" + itemData.getSycs() + "次");  
                holder.title.setText(itemData.getFMediaName());  
                holder.introduce.setText(itemData.getFbt());  
            }
            return convertView;
        }
        
        class HomeGridViewHolder {  
            private ImageView pic;
            private TextView sygk;
            private TextView title;
            private TextView introduce;
        }  
    }  
}
