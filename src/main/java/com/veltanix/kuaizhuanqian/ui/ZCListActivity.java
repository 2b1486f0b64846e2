/*
 * Shows a list of special sales fetched once in onCreate, under three tabs that only change their
 * own highlight. The views are set up first, then the process-wide ImageLoader is configured, and
 * then the request is sent; its ZcListDto reply reaches messageHandler, which hands the list to
 * ZcListAdapter. The rows show an image, a title, a required count and a price, and tapping any
 * row opens ZCActivity.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.veltanix.kuaizhuanqian.dto.ZcListDataDto;
import com.veltanix.kuaizhuanqian.dto.ZcListDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZCListActivity extends Activity {
	private Context context;
	private ListView listView;
	/**
	 * Starts with an empty list, so the ListView shows nothing until the server replies.
	 */
	private ZcListAdapter adapter;
	
	//顶部选项卡布局
	private RelativeLayout tabYfg,tabYyg,tabTg;
	//顶部选项卡文本，切换颜色
	private TextView tabYfgText,tabYygText,tabTgText;
	//顶部选项卡测边线，切换显隐
	private View tabYfgLine,tabYygLine,tabTgLine;

	//图片缓存路径
	public static String CACHE_PATH="imageloader/Cache";
	
	/**
	 * The order matters: initViews sets context, which initImageLoader and loadData need, and the
	 * loader is configured before any row can call displayImage, because rows exist only after the
	 * reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zc_list_activity);
		initViews();
		initImageLoader();
		loadData();
	}

	/**
	 * 页面元素初始化
	 */
	public void initViews(){
		context=this;
		listView=(ListView) findViewById(R.id.listview);
		
		tabYfg=(RelativeLayout) findViewById(R.id.yfg_layout);
		tabYyg=(RelativeLayout) findViewById(R.id.yyg_layout);
		tabTg=(RelativeLayout) findViewById(R.id.tg_layout);
		tabYfgText=(TextView) findViewById(R.id.yfg_text);
		tabYygText=(TextView) findViewById(R.id.yyg_text);
		tabTgText=(TextView) findViewById(R.id.tg_text);
		tabYfgLine=findViewById(R.id.yfg_line);
		tabYygLine=findViewById(R.id.yyg_line);
		tabTgLine=findViewById(R.id.tg_line);
		
		tabYfg.setOnClickListener(tabClickListener);
		tabYyg.setOnClickListener(tabClickListener);
		tabTg.setOnClickListener(tabClickListener);
		
		adapter=new ZcListAdapter(context);
		
		listView.setAdapter(adapter);
		// The tapped position is not passed on, so every row opens ZCActivity with the same intent
		// and no extras.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(context,ZCActivity.class);
				startActivity(intent);
			}
		});
	}
	
	//初始化图片加载器，配置缓存目录
	private void initImageLoader(){
		// Uses the same directory name and settings as ClassifyFragment, but written out
		// separately, so keep the two in step.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, CACHE_PATH);
		// These become the defaults for displayImage calls without options, which is how getView
		// below calls it.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
		// The memory cache is an LRU of 12 * 1024 * 1024 = 12,582,912 bytes, and LIFO makes the
		// newest queued loads run first while the list scrolls.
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
	
	//tab栏点击监听
	private View.OnClickListener tabClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the tab styling changes and no new data is loaded: the tapped tab's text turns
			// MainColor and its line becomes visible, while the other two turn LightBlack and
			// their lines become INVISIBLE, which keeps their layout space so the tabs do not
			// shift.
			if(v==tabYfg){
				tabYfgText.setTextColor(getResources().getColor(R.color.MainColor));
				tabYygText.setTextColor(getResources().getColor(R.color.LightBlack));
				tabTgText.setTextColor(getResources().getColor(R.color.LightBlack));
				tabYfgLine.setVisibility(View.VISIBLE);
				tabYygLine.setVisibility(View.INVISIBLE);
				tabTgLine.setVisibility(View.INVISIBLE);
			}else if(v==tabYyg){
				tabYfgText.setTextColor(getResources().getColor(R.color.LightBlack));
				tabYygText.setTextColor(getResources().getColor(R.color.MainColor));
				tabTgText.setTextColor(getResources().getColor(R.color.LightBlack));
				tabYfgLine.setVisibility(View.INVISIBLE);
				tabYygLine.setVisibility(View.VISIBLE);
				tabTgLine.setVisibility(View.INVISIBLE);
			}else if(v==tabTg){
				tabYfgText.setTextColor(getResources().getColor(R.color.LightBlack));
				tabYygText.setTextColor(getResources().getColor(R.color.LightBlack));
				tabTgText.setTextColor(getResources().getColor(R.color.MainColor));
				tabYfgLine.setVisibility(View.INVISIBLE);
				tabYygLine.setVisibility(View.INVISIBLE);
				tabTgLine.setVisibility(View.VISIBLE);
			}
		}
	};

	//查询专场列表
	public void loadData(){
		String url=AppConstants.appUrl+"function=ZCList";
		// ObjectRequestTask runs the request and posts the parsed ZcListDto to messageHandler as
		// msg.obj.
		ObjectRequestTask<ZcListDto> task=new ObjectRequestTask<ZcListDto>(context, ZcListDto.class,messageHandler);
		task.execute(url);
	}
	
	private Handler messageHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ZcListDto dto=(ZcListDto) msg.obj;
			// The whole list shown is replaced by the date list of the reply.
			adapter.setData(dto.getDate());
		};
	};

	class ZcListAdapter extends BaseAdapter{
		private List<ZcListDataDto> data=new ArrayList<ZcListDataDto>();
		private Context context;
		
		public ZcListAdapter(Context context){
			this.context=context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {		
			return getDataItem(position);
		}
		
		public ZcListDataDto getDataItem(int position){
			
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		
		/**
		 * Holds the given list itself instead of a copy, then asks the ListView to redraw, so
		 * getCount and getView read the new list from then on.
		 */
		public void setData(List<ZcListDataDto> newData){
			this.data=newData;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZcListViewHolder holder;
			// The item is read before any view is reused, so the position must be below getCount.
			final ZcListDataDto item=data.get(position);
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.zc_list_item, null);
				holder=new ZcListViewHolder();
				holder.soldOutImage=(ImageView) convertView.findViewById(R.id.soldout_img);
				holder.image=(ImageView) convertView.findViewById(R.id.list_img);
				holder.titleView=(TextView) convertView.findViewById(R.id.name);
				holder.countView=(TextView) convertView.findViewById(R.id.sxrc);
				holder.priceView=(TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			}else{
				holder=(ZcListViewHolder) convertView.getTag();
			}
			
			// No options are passed, so the defaults from initImageLoader apply: memory and disk
			// caching, with no placeholder image.
			ImageLoader.getInstance().displayImage(item.getDhtp(), holder.image);
			holder.titleView.setText(item.getTitle());
			holder.countView.setText(item.getSxrc());
			// Appends a fixed suffix to the value, so "100" is shown as "100虾".
			holder.priceView.setText(item.getSpjz()+"虾");
			return convertView;
		}
	    
		/**
		 * Cached in each row's tag so that recycled rows skip findViewById.
		 */
		class ZcListViewHolder{
			//图片
			private ImageView image;
			//抢光图片
			private ImageView soldOutImage;
			//商品名称，所需人次，商品价值
			private TextView
			titleView,countView,priceView;
			}
		}
	}
