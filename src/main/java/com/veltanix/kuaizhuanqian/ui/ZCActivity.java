/*
 * Product screen with a static image in a WebView, a fixed four-row list, a buy button that opens
 * OrderConfirmActivity, and an auto-scrolling ad banner. onCreate binds the page, configures
 * ImageLoader, then initAds starts a DtoRequestTask whose reply reaches dataHandler on the main
 * thread. dataHandler keeps up to three items as AdDto entries in ads, builds one ImageView and
 * one visible dot per entry, and installs the pager adapter and page listener. Between onStart and
 * onStop a single-thread scheduler advances currentPage every 10 seconds and posts to pageHandler,
 * which moves the pager. adImageViews is guarded by the adPager lock shared by the scroll task and
 * dataHandler.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.veltanix.kuaizhuanqian.dto.HomeDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ZCActivity extends Activity {
	
	private Context context;
	/**
	 * One image per loaded ad, built by buildAdImages and handed to the pager as its pages; its
	 * size is read by the scroll thread under the adPager lock.
	 */
	private List<ImageView> adImageViews;
	private List<View> dotViews;
	/**
	 * Collects the dots revealed for loaded ads, in the same order as adImageViews.
	 */
	private List<View> visibleDots;
	private ViewPager adPager;
	private TextView adTitle;
	/**
	 * Written both by the scheduler thread and by the page listener on the UI thread; volatile
	 * makes each write visible to the other thread.
	 */
	private volatile int currentPage = 0;
	private ScheduledExecutorService scheduler;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	public static String CACHE_PATH = "imageloader/Cache";
	private View adDot0;
	private View adDot1;
	private View adDot2;
	private WebView webView;
	private TextView buyButton;
	private MyListView listView;
	private SoldOutAdapter adapter;
	/**
	 * Null until dataHandler gets a successful reply; the pager adapter and page listener that
	 * read it are installed only after it is assigned.
	 */
	private List<AdDto> ads;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zc_activity);

        // initWebAndList assigns context, which initImageLoader needs; imageLoader is fetched only
        // after init has configured the singleton.
        initWebAndList();
        initImageLoader();
		imageLoader = ImageLoader.getInstance();
		// One drawable stands in while loading, for an empty URL and on failure; RGB_565 takes 2
		// bytes per pixel instead of 4 for ARGB_8888, and EXACTLY decodes down to the target
		// view's size.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.top_banner_android)
				.showImageForEmptyUri(R.drawable.top_banner_android)
				.showImageOnFail(R.drawable.top_banner_android)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		initAds();
    }

    private void initWebAndList() {
        context = this;
        webView = (WebView) findViewById(R.id.webview);
        listView = (MyListView) findViewById(R.id.listview);
        buyButton = (TextView) findViewById(R.id.buybtn);
        listView.setFocusable(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // A bundled asset image shown in the WebView; wide viewport with overview mode scales it
        // to the screen width.
        webView.loadUrl("file:///android_asset/video_detail_pic.jpg");

        adapter = new SoldOutAdapter(context);
        listView.setAdapter(adapter);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderConfirmActivity.class);
                startActivity(intent);
            }
        });
    }

	private void initImageLoader()
	{
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.diskCacheSize(32 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void initAds() {
        // The request starts before the lists and adPager are set below, which works because its
        // reply arrives through dataHandler on the main thread and cannot run until onCreate has
        // returned.
        loadAds();

        adImageViews= new ArrayList<ImageView>();
		dotViews = new ArrayList<View>();
		visibleDots = new ArrayList<View>();
		adDot0 = findViewById(R.id.ad_dot0);
        adDot1 = findViewById(R.id.ad_dot1);
        adDot2 = findViewById(R.id.ad_dot2);

		// The layout holds three dots, which is why dataHandler keeps at most three ads.
		dotViews.add(adDot0);
		dotViews.add(adDot1);
		dotViews.add(adDot2);

		adTitle = (TextView) findViewById(R.id.ad_title);
		adPager = (ViewPager) findViewById(R.id.ad);
	}

    private void buildAdImages() {
        // dotViews.get(i) would throw for i above 2, so this loop depends on ads holding at most
        // three entries.
        for(int i = 0; i < ads.size(); i++) {
            ImageView image = new ImageView(context);
            imageLoader.displayImage(ads.get(i).getImgUrl(), image, displayOptions);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adImageViews.add(image);

            dotViews.get(i).setVisibility(View.VISIBLE);
            visibleDots.add(dotViews.get(i));
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		// initAds (in onCreate) assigns adPager, which the scroll task locks on; onStop shuts the
		// scheduler down.
		startAutoScroll();
	}

	@Override
	public void onResume() {

		super.onResume();
	}
	
	private void startAutoScroll() {
		// A shut-down executor cannot be restarted, so each onStart creates a new one to replace
		// the one onStop shut down.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// First tick after 1 second, then every 10 seconds at a fixed rate.
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 10, TimeUnit.SECONDS);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// shutdown cancels the periodic task's further runs, so no ticks happen while the activity
		// is stopped.
		scheduler.shutdown();
	}
	
	private class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (adPager) {
				// ads may not be loaded yet; skip this tick instead of dividing by zero
				if (adImageViews.isEmpty()) {
					return;
				}
				// Wraps around: with three pages and currentPage 2, (2 + 1) % 3 = 0 returns to the
				// first page.
				currentPage = (currentPage + 1) % adImageViews.size();
				// The ViewPager may only be changed on the UI thread, so this thread posts a
				// message to pageHandler instead of moving it directly.
				pageHandler.obtainMessage().sendToTarget();
			}
		}
	}
	
	/**
	 * Created on the main thread, so it runs there; setCurrentItem fires onPageSelected when the
	 * page actually changes, which updates the title and dots.
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			adPager.setCurrentItem(currentPage);
		};
	};
	
	private class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Index of the dot shown as focused, kept so the next selection can reset it; starts at 0,
		 * the first page.
		 */
		private int currentPosition = 0;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Syncing currentPage makes the next automatic step continue from a page the user
			// swiped to.
			currentPage = position;
			AdDto ad = ads.get(position);
			adTitle.setText(ad.getTitle());
			// Clearing the old dot before focusing the new one means that when both indexes are
			// equal the dot still ends up focused.
			dotViews.get(currentPosition).setBackgroundResource(R.drawable.dot_normal);
			dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
			currentPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	
	}

	private class AdPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			// Matches adImageViews' size, since buildAdImages makes one image per ad before this
			// adapter is installed.
			return ads.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {


			// addView throws if this ImageView still has a parent, so destroyItem must
			// have removed it first.
			ImageView view = adImageViews.get(position);
			((ViewPager) container).addView(view);
			// Captured as final so the click listener opens this page's own target URL.
			final AdDto ad = ads.get(position);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WebViewActivity.class);
					// This title differs from the one WebViewActivity checks for sharing, so the
					// product page opens without a share button.
					i.putExtra("title", "商品信息");
					i.putExtra("url", ad.getTargetUrl());
					startActivity(i);
				}
			});
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Shows four rows of the same layout with no per-row data; getItem just returns the position.
	 */
	class SoldOutAdapter extends BaseAdapter {
        private Context context;

        public SoldOutAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gmjl_list_item, null);
                holder = new ViewHolder();
                holder.soldOutImage = (ImageView) convertView.findViewById(R.id.soldout_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

        class ViewHolder {
            private ImageView soldOutImage;
        }
    }

    public void loadAds() {
        // Requests function=GGlist with types=1; the reply is delivered to dataHandler on the main
        // thread.
        new DtoRequestTask<HomeDto>(context, HomeDto.class, dataHandler).execute(new String[] {
                AppConstants.appUrl + "function=GGlist&types=1"});
    }

    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeDto homeDto = (HomeDto) msg.obj;
            // Only a types value of "1" counts as success; otherwise a toast is shown, the pager
            // never gets an adapter and the scroll task keeps skipping its ticks.
            if(homeDto.getTypes().equals("1")) {
                List<AdDto> data = new ArrayList<AdDto>();
                // Only the first three entries are used, one for each dot; a shorter reply gives
                // fewer pages.
                if (homeDto.getDate().size() > 0) {
                    AdDto temp = new AdDto();
                    temp.setImgUrl(homeDto.getDate().get(0).getFMediaImgPath());
                    temp.setTargetUrl(homeDto.getDate().get(0).getUrl());
                    temp.setTitle(homeDto.getDate().get(0).getFMediaName());
                    temp.setAd(false);
                    data.add(temp);
                }
                if (homeDto.getDate().size() > 1) {
                    AdDto temp1 = new AdDto();
                    temp1.setImgUrl(homeDto.getDate().get(1).getFMediaImgPath());
                    temp1.setTargetUrl(homeDto.getDate().get(1).getUrl());
                    temp1.setTitle(homeDto.getDate().get(1).getFMediaName());
                    temp1.setAd(false);
                    data.add(temp1);
                }
                if (homeDto.getDate().size() > 2) {
                    AdDto temp2 = new AdDto();
                    temp2.setImgUrl(homeDto.getDate().get(2).getFMediaImgPath());
                    temp2.setTargetUrl(homeDto.getDate().get(2).getUrl());
                    temp2.setTitle(homeDto.getDate().get(2).getFMediaName());
                    temp2.setAd(false);
                    data.add(temp2);
                }

                // Assigned before buildAdImages, which iterates over ads.
                ads = data;
                // the scroll task reads adImageViews under the same lock
                synchronized (adPager) {
                    buildAdImages();
                }
				// Installed after the images are built so getCount and instantiateItem line up
				// with adImageViews; with zero entries the pager shows no pages.
				adPager.setAdapter(new AdPagerAdapter());
				adPager.setOnPageChangeListener(new AdPageChangeListener());
            } else {
                Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
