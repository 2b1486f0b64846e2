/*
 * Builds a list of category rows, fetched from the server each time the fragment resumes, where
 * each row has an icon and a name and can expand a grid of up to nine media titles. The request's
 * result arrives on dataHandler, which rebuilds the rows through addCategory; the images come from
 * the process-wide ImageLoader, configured again in initViews. Tapping a grid title opens the
 * video detail page if a user ID is stored, and the login page otherwise.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.DaoHangDto;
import com.veltanix.kuaizhuanqian.dto.HomeDataDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ListRequestTask;

import java.io.File;
import java.util.List;

public class ClassifyFragment extends Fragment {
	private Context context;
	
	/**
	 * Options for the category icons: the same banner drawable while loading, for an empty URL and
	 * on failure, cached in memory and on disk, and decoded as RGB_565.
	 */
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	
	/**
	 * Parent layout that receives one inflated row per category; it is cleared only when a
	 * non-empty result arrives.
	 */
	private LinearLayout container;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them;
	 * onCreateView sets context to the hosting activity.
	 */
	public ClassifyFragment() {
	}
	/**
	 * Any context given here is replaced in onCreateView, so the fragment works the same whichever
	 * constructor created it.
	 */
	public ClassifyFragment(Context context){
		this.context=context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context must be set before initViews, because initImageLoader and the row inflation both
		// read it.
		context=getActivity();
		View view=inflater.inflate(R.layout.classify_fragment,container,false);
		initViews(view);
		return view;
	}
	
	/**
	 * Must run before the first addCategory call, which reads both imageLoader and displayOptions.
	 */
	public void initViews(View v){
 		container=(LinearLayout) v.findViewById(R.id.addview_layout);
 		// initImageLoader runs before ImageLoader.getInstance() is read here, and the whole setup
 		// repeats each time the view is created.
 		initImageLoader();
 		imageLoader=ImageLoader.getInstance();
		displayOptions=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.top_banner_android)
		.showImageForEmptyUri(R.drawable.top_banner_android)
		.showImageOnFail(R.drawable.top_banner_android)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}
	@Override
	public void onResume() {
		super.onResume();
		loadCategories();
	}
	
	//图片缓存路径
	public static String cacheDirName="imageloader/Cache";
	//初始化imageLoader配置信息。主要用于配置缓存目录
	private void initImageLoader(){
		// Uses the same directory name and settings as ZCListActivity.CACHE_PATH.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, cacheDirName);
		// These defaults apply to displayImage calls that pass no options of their own;
		// displayImage in addCategory passes displayOptions instead.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).build();
		
		// The memory cache is an LRU capped at 12 * 1024 * 1024 = 12,582,912 bytes, and LIFO means
		// the most recently queued image loads run first, which suits fast scrolling.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(options)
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
	
	//添加导航栏的菜单
	public void addCategory(DaoHangDto dto){
		// With a null parent the root layout parameters of the row are dropped, and the container
		// applies its own when addView is called.
		View view=LayoutInflater.from(context).inflate(R.layout.listview_gridview_item,null);
		
		RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.image_layout);
		final LinearLayout gridviewLayout=(LinearLayout) view.findViewById(R.id.gridview_layout);
		ImageView listviewImage=(ImageView) view.findViewById(R.id.listview_image);
		TextView listviewText=(TextView) view.findViewById(R.id.listview_tv);
		TextView gridviewText=(TextView) view.findViewById(R.id.gridview_tv);
		NoScrollGridView gridview=(NoScrollGridView) view.findViewById(R.id.gridview);
		
		imageLoader.displayImage(dto.getGglburl(), listviewImage, displayOptions);
		listviewText.setText(dto.getGglb());
		// The grid text, the adapter and the expand toggle are set up only when the category has
		// at least one item, so a row with no items only shows its icon and name.
		if(!(dto.getDate()==null||dto.getDate().size()<=0)){
			gridviewText.setText(dto.getGglb());
			gridview.setAdapter(new HomeGridAdapter(context, dto.getDate()));
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Switches between GONE and VISIBLE; if the layout is INVISIBLE, neither
					// branch runs and a tap does nothing.
					if(gridviewLayout.getVisibility()==View.GONE){
						gridviewLayout.setVisibility(View.VISIBLE);
					}else if(gridviewLayout.getVisibility()==View.VISIBLE){
						gridviewLayout.setVisibility(View.GONE);
					}
				}
			});
		}
		
		// Rows are appended in the order addCategory is called, which is the server's list order.
		container.addView(view);
	}
	
	//加载导航栏的菜单
	public void loadCategories(){
		String url=AppConstants.appUrl+"function=SPlist_GGLB";
		// ListRequestTask runs the request and delivers a List of DaoHangDto as msg.obj to
		// dataHandler.
		ListRequestTask<DaoHangDto> task=new ListRequestTask<DaoHangDto>(context, DaoHangDto.class,dataHandler);
		task.execute(url);
	}
	//加载菜单的回调函数
	private Handler dataHandler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			List<DaoHangDto> result=(List<DaoHangDto>) msg.obj;
			// A null or empty result leaves the rows already shown in place; otherwise they are
			// cleared first, so a reload does not duplicate them.
			if(!(result==null||result.size()<=0)){
				container.removeAllViews();
				for(DaoHangDto dto:result){
					addCategory(dto);
				}
			}
		};
	};

	/**
	 * Grid adapter for one category's items, showing at most nine cells.
	 */
	class HomeGridAdapter extends BaseAdapter{
		private Context context;
		private List<HomeDataDto> data;
		
		public HomeGridAdapter(Context context,List<HomeDataDto> data){
			this.context=context;
			this.data=data;
		}
		
		@Override
		public int getCount() {
			// Caps the grid at nine cells: with 12 items it returns 9, and with 5 it returns 5.
			if(data.size()>8){
				return 9;
			}else{
				return data.size();
			}
		}
		
		@Override
		public Object getItem(int position) {
			
			return getDataItem(position);
		}
		
		public HomeDataDto getDataItem(int position){
			
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HomeGridViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.my_gridview_item, null);
				holder=new HomeGridViewHolder();
				holder.titleView=(TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			}else{
				holder=(HomeGridViewHolder) convertView.getTag();
			}
			
			if(position==data.size()&&position==8){
				holder.titleView.setText("更多");
			}else{
				// Each cell shows the item's media name and gets a new click listener every time
				// the view is bound, so a recycled view never keeps the listener of its previous
				// item.
				final HomeDataDto item=data.get(position);
				
				holder.titleView.setText(item.getFMediaName());
				holder.titleView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// A stored UserID preference decides between the detail page, which
						// receives the item's spid as the "spid" extra, and the login page.
						if(!AppUtils.getPrefString(context, "UserID").equals("")){
							Intent intent=new Intent(context,VideoDetailActivity.class);
							intent.putExtra("spid", item.getSpid());
							startActivity(intent);
						}else{
							Intent intent=new Intent(context,NewLoginActivity.class);
							startActivity(intent);
						}
						
					}
				});
				
			}
			
			return convertView;
		}
		
		/**
		 * Caches the title view in the cell's tag so a recycled convertView skips findViewById.
		 */
		class HomeGridViewHolder{
			private TextView titleView;
		}
	}
	
}
