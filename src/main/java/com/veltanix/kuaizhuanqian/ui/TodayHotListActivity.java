/*
 * Shows one list that switches between a video tab and a news tab, each filled by its own server
 * request. currentType ("2" or "3") is the shared state. The tab listener sets it before each
 * request, each reply handler drops its data unless its tab is still current, and the item
 * listener acts only for news. Both tabs share one ListView, and every reply, good or bad,
 * attaches that tab's adapter. The image loader is set up in onCreate before the first request
 * because news rows load thumbnails through it, and onPause releases any video players.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.JdtjListDataDto;
import com.veltanix.kuaizhuanqian.dto.JdtjListDto;
import com.veltanix.kuaizhuanqian.jcvideoplayer.lib.JCVideoPlayer;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TodayHotListActivity extends Activity {
	
	/**
	 * Folder name passed to StorageUtils.getOwnCacheDirectory for the image disk cache.
	 */
	public static String cacheDir = "imageloader/Cache";
	
	private Context context;
	private ListView listView;
	private RelativeLayout videoLayout, newsLayout;
	private TextView videoText, newsText;
	private View videoLine, newsLine;
	
	private VideoAdapter videoAdapter;
	private NewsAdapter newsAdapter;
	
	/**
	 * Starts as "2" because onCreate loads the video list first.
	 */
	private String currentType = "2"; //2：视频   3：新闻

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.today_hot_list_activity);
        initViews();
        initImageLoader();
        // Must run after initViews, since the video reply handler uses the listView and
        // videoAdapter created there.
        requestVideoList();
	}
	
	public void initViews() {
		
		context = this;
		listView = (ListView) findViewById(R.id.listview);
		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		newsLayout = (RelativeLayout) findViewById(R.id.news_layout);
		videoText = (TextView) findViewById(R.id.video_text);
		newsText = (TextView) findViewById(R.id.news_text);
		videoLine = findViewById(R.id.video_line);
		newsLine = findViewById(R.id.news_line);
		
		videoLayout.setOnClickListener(tabClickListener);
		newsLayout.setOnClickListener(tabClickListener);
		
		videoAdapter = new VideoAdapter(context); 
		newsAdapter = new NewsAdapter(context);
		
		// Both adapters hold JdtjListDataDto, so the cast below works whichever adapter is
		// attached. Taps on video rows are ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (currentType.equals("3")) {
					
					Intent webViewIntent = new Intent(context, WebViewActivity.class);
					webViewIntent.putExtra("title", "今日热点");
					JdtjListDataDto dto = (JdtjListDataDto) parent.getAdapter().getItem(position);
					webViewIntent.putExtra("url", dto.getUrl());
					startActivity(webViewIntent);
				}
			}
		});
	}
	
	private void initImageLoader() {
		
		// This local shadows the static field of the same name, which supplies only the folder
		// name.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, TodayHotListActivity.cacheDir);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
												.cacheOnDisk(true).build();  
		// The memory cache is 12 * 1024 * 1024 = 12,582,912 bytes, and the disk size is 32 MB with
		// at most 100 files. LIFO means the most recently requested image loads first.
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).memoryCache(new LruMemoryCache(12*1024*1024)).memoryCacheSize(12*1024*1024).diskCacheSize(32*1024*1024).diskCacheFileCount(100)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		
		// Sets up the process-wide singleton that NewsAdapter.getView uses for thumbnails.
		ImageLoader.getInstance().init(config);
	}
	
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			// Each tab recolors both labels and swaps the underline before it requests, so the
			// highlight changes at once while the list keeps its old rows until the reply arrives.
			if (view == videoLayout) {
				
				currentType = "2";
				videoText.setTextColor(getResources().getColor(R.color.MainColor));
				newsText.setTextColor(getResources().getColor(R.color.LightBlack));
				videoLine.setVisibility(View.VISIBLE);
				newsLine.setVisibility(View.INVISIBLE);
				
				requestVideoList();
			} else if (view == newsLayout) {
				
				currentType = "3";
				videoText.setTextColor(getResources().getColor(R.color.LightBlack));
				newsText.setTextColor(getResources().getColor(R.color.MainColor));
				videoLine.setVisibility(View.INVISIBLE);
				newsLine.setVisibility(View.VISIBLE);
				
				requestNewsList();
			}
		}
	};
	
	/**
	 * 视频列表适配器
	 */
	class VideoAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Starts empty so getCount works before any reply arrives. setData later replaces this
		 * reference with the reply's own list.
		 */
		private List<JdtjListDataDto> items;

		public VideoAdapter(Context context) {
			this.context = context;
			items = new ArrayList<JdtjListDataDto>();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getDataItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they do not follow an item when the list changes.
			return position;
		}
		
		public JdtjListDataDto getDataItem(int position) {
			return items.get(position);
		}
		
		public void setData(List<JdtjListDataDto> items) {
			// Adopts the caller's list without copying it, so a later clear() empties that same
			// list.
			this.items = items;
			notifyDataSetChanged();
		}
		
		public void clear(){
			items.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			VideoViewHolder holder = null;
			// A row is inflated only when no recycled view is offered. Recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				
				holder = new VideoViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.video_list_item, null);
				holder.player = (JCVideoPlayer) convertView.findViewById(R.id.videoplayer);
				holder.likeIcon = (ImageView) convertView.findViewById(R.id.zan_btn);
				holder.likeCount = (TextView) convertView.findViewById(R.id.zan_number);
				
				convertView.setTag(holder);
			} else {
				
				holder = (VideoViewHolder) convertView.getTag();
			}
			
			// The position is checked against the size, so a row asked for after the list shrank
			// is returned as it was, without throwing.
			if (items != null && items.size() > 0 && position < items.size()) {
				
				JdtjListDataDto dto = items.get(position);
				
				// Each bind calls setUp with the item's url, getDhtp() and title, so a recycled
				// row's player receives the new item's values.
				holder.player.setUp(dto.getUrl(), 
						dto.getDhtp(), 
						dto.getTitle());
				holder.player.setProgressBarVisible(true);
			}
			
			return convertView;
		}
		
		class VideoViewHolder {
			
			private JCVideoPlayer player;
			private ImageView likeIcon;
			private TextView likeCount;
		}
	}
	
	/**
	 * 新闻列表适配器
	 */
	class NewsAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Same lifecycle as in VideoAdapter: the list stays empty until setData adopts the reply's
		 * list.
		 */
		private List<JdtjListDataDto> items;
		
		public NewsAdapter(Context context) {
			this.context = context;
			items = new ArrayList<JdtjListDataDto>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getDataItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public JdtjListDataDto getDataItem(int position) {
			return items.get(position);
		}
		
		public void setData(List<JdtjListDataDto> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		public void clear(){
			items.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			NewsViewHolder holder = null;
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(R.layout.jdtj_list_item, null);
				holder = new NewsViewHolder();
				holder.thumbView = (ImageView) convertView.findViewById(R.id.list_img);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
				holder.sourceView = (TextView) convertView.findViewById(R.id.source);
				
				convertView.setTag(holder);
			} else {
				
				holder = (NewsViewHolder) convertView.getTag();
			}
			
			if (items != null && items.size() > 0 && position < items.size()) {
				
				JdtjListDataDto dto = items.get(position);
				
				// Relies on ImageLoader having been initialised by initImageLoader in onCreate.
				// The fourth text field shows getAddtime().
				ImageLoader.getInstance().displayImage(dto.getDhtp(), holder.thumbView);
				holder.titleView.setText(dto.getTitle());
				holder.subtitleView.setText(dto.getFbt());
				holder.sourceView.setText(dto.getAddtime());
			}
			
			return convertView;
		}
		
		class NewsViewHolder {
			
			private ImageView thumbView;
			private TextView titleView, subtitleView, sourceView;
		}
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Runs on every pause, whichever tab is showing.
    	JCVideoPlayer.releaseAllVideos();
    }
    
    /**
     * Sends a new request on every tap of the video tab, and nothing cancels an earlier one. That
     * is why the handlers check currentType.
     */
    public void requestVideoList() {
	    	
		ObjectRequestTask<JdtjListDto> task 
		= new ObjectRequestTask<JdtjListDto>(context, JdtjListDto.class, videoHandler);
	    // lb=2 matches the video value of currentType; requestNewsList sends lb=3.
	    task.execute(AppConstants.appUrl + "function=JDTJlist&lb=2");		
    }
    
    public void requestNewsList() {
    	
		ObjectRequestTask<JdtjListDto> task 
		= new ObjectRequestTask<JdtjListDto>(context, JdtjListDto.class, newsHandler);
	    task.execute(AppConstants.appUrl + "function=JDTJlist&lb=3");		
    }
    
    private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			JdtjListDto dto = (JdtjListDto) message.obj;
			// a reply that comes after the user switched tabs is dropped
			if (!currentType.equals("2")) {
				return;
			}
			// Both branches attach videoAdapter, so a failed reply still replaces the news rows,
			// leaving an empty list.
			if (dto.getTypes().equals("1")) {
				listView.setAdapter(videoAdapter);
				videoAdapter.setData(dto.getDate());
			} else {
				listView.setAdapter(videoAdapter);
				videoAdapter.clear();
			}
		}
	};
	
	private Handler newsHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			JdtjListDto dto = (JdtjListDto) message.obj;
			// Mirrors videoHandler: a news reply that arrives after a switch back to videos is
			// ignored.
			if (!currentType.equals("3")) {
				return;
			}
			// On failure the news adapter is still attached and cleared, so the video rows do not
			// stay on screen.
			if (dto.getTypes().equals("1")) {
				listView.setAdapter(newsAdapter);
				newsAdapter.setData(dto.getDate());
			} else {
				listView.setAdapter(newsAdapter);
				newsAdapter.clear();
			}
		}
	};
}
