/*
 * Shows a list whose content depends on the "titleStr" extra: for "经典推荐" a JdtjListAdapter is
 * filled from a JDTJlist request, otherwise a HomeAdapter is filled from an ALLSPlist request
 * filtered by the "type" extra. Each request task hands its parsed DTO to a matching Handler,
 * which passes the list to its adapter only when the DTO's types field is "1". A third request
 * fetches the user's points and profile by the stored UserID and writes them into the "UserInfo"
 * preferences. initViews must run before any load, because it sets context, sets up the image
 * loader and creates the adapters that the handlers fill.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.veltanix.kuaizhuanqian.dto.HomeDataDto;
import com.veltanix.kuaizhuanqian.dto.HomeDto;
import com.veltanix.kuaizhuanqian.dto.JdtjListDataDto;
import com.veltanix.kuaizhuanqian.dto.JdtjListDto;
import com.veltanix.kuaizhuanqian.dto.JfXjDto;
import com.veltanix.kuaizhuanqian.pulltofresh.PullToRefreshLayout;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreAdvertisementActivity extends Activity {

    /**
     * Null until initViews runs; the request tasks, adapters and handlers all read it afterwards.
     */
    private Context context;

    /**
     * Chooses the mode in three places (onCreate, initViews, the row click), so those three checks
     * must stay in step.
     */
    private String title;

    /**
     * Used only in the non-"经典推荐" mode, where it is pasted unencoded into the ALLSPlist query.
     */
    private String type;

    private TextView titleView;

    private PullToRefreshLayout refreshLayout;

    private ListView listView;

    /**
     * Both adapters are always built, but only the one matching the title is attached to the
     * ListView.
     */
    private HomeAdapter homeAdapter;

    private JdtjListAdapter jdtjAdapter;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    /**
     * Relative name given to StorageUtils.getOwnCacheDirectory; it is public, static and not
     * final, so whatever value it holds when configImageLoader runs is the directory used.
     */
    public static String imageCacheDir = "imageloader/Cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_advertisement_activity);

        Intent intent = getIntent();
        // The launching Intent must carry "titleStr": every title.equals call below is made on
        // this value.
        title = intent.getStringExtra("titleStr");
        type = intent.getStringExtra("type");

        // Must come before the load calls, which pass context and write into adapters that
        // initViews creates.
        initViews();
        // Runs in both modes, so the stored profile is refreshed whenever this screen opens.
        loadUserInfo();
        if (title.equals("经典推荐")) {
            loadJdtjData();
        } else {
            loadHomeData();
        }

    }

    public void initViews() {
        context = this;

        // Runs before the adapters exist because HomeAdapter.getView reads imageLoader and
        // displayOptions.
        initImageLoader();

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

        listView = (ListView) findViewById(R.id.listview);
        homeAdapter = new HomeAdapter(context);
        jdtjAdapter = new JdtjListAdapter(context);

        if (title.equals("经典推荐")) {
            listView.setAdapter(jdtjAdapter);
        } else {
            listView.setAdapter(homeAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A non-empty stored UserID counts as logged in; otherwise the tap opens
                // NewLoginActivity instead of the item.
                if (!AppUtils.getPrefString(context, "UserID").equals("")) {

                    if (title.equals("经典推荐")) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", "经典推荐");
                        // The position indexes the adapter's list directly, which holds because
                        // the list has no header rows.
                        intent.putExtra("url", jdtjAdapter.getJdtjItem(position).getUrl());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.putExtra("spid", homeAdapter.getHomeItem(position).getSpid());
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(context, NewLoginActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so handleMessage runs there and can touch adapters directly.
     */
    private Handler homeHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any types value other than "1" leaves the adapter's current list, for example the
            // initial empty one, unchanged.
            HomeDto homeDto = (HomeDto) msg.obj;
            if (homeDto.getTypes().equals("1")) {
                // The adapter keeps this list by reference and then refreshes the ListView.
                homeAdapter.setHomeData(homeDto.getDate());
            }
        }
    };

    private Handler jdtjHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JdtjListDto jdtjListDto = (JdtjListDto) msg.obj;
            if (jdtjListDto.getTypes().equals("1")) {
                jdtjAdapter.setJdtjData(jdtjListDto.getDate());
            }
        }
    };

    /**
     * Refreshes the cached profile fields but never writes UserID, which only the login flow
     * stores.
     */
    private Handler userInfoHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JfXjDto jfXjDto = (JfXjDto) msg.obj;
            if (jfXjDto.getTypes().equals("1")) {
                SharedPreferences userInfoSp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor userInfoEditor = userInfoSp.edit();
                userInfoEditor.putString("UserName", jfXjDto.getUname());
                userInfoEditor.putString("jf", jfXjDto.getJF());
                userInfoEditor.putString("xj", jfXjDto.getXJ());
                userInfoEditor.putString("xm", jfXjDto.getXm());
                // commit writes synchronously, so later reads of "UserInfo" see these values at
                // once.
                userInfoEditor.commit();
            }
        }
    };

    /**
     * Starts with an empty list, so the ListView shows no rows until homeHandler delivers data.
     */
    class HomeAdapter extends BaseAdapter {

        private List<HomeDataDto> dataList;

        private Context context;

        public HomeAdapter(Context context) {
            this.context = context;
            this.dataList = new ArrayList<HomeDataDto>();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return getHomeItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public HomeDataDto getHomeItem(int position) {
            return dataList.get(position);
        }

        /**
         * Replaces the list rather than appending, so each delivery shows exactly the server's
         * latest page.
         */
        public void setHomeData(List<HomeDataDto> list) {
            this.dataList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {

            HomeDataDto data = dataList.get(position);
            HomeViewHolder holder;
            // A null contentView means no recycled row is available: inflate a new one and cache
            // its child views in a holder tag; otherwise reuse the holder.
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                holder = new HomeViewHolder();
                holder.image = (ImageView) contentView.findViewById(R.id.list_img);
                holder.name = (TextView) contentView.findViewById(R.id.name);
                holder.allNum = (TextView) contentView.findViewById(R.id.allnum);
                holder.leftNum = (TextView) contentView.findViewById(R.id.leftnum);
                holder.price = (TextView) contentView.findViewById(R.id.price);
                contentView.setTag(holder);
            } else {
                holder = (HomeViewHolder) contentView.getTag();
            }

            // Uses the activity's options, so the small_waiting drawable shows while loading and
            // on an empty or failed URI.
            imageLoader.displayImage(data.getFMediaImgPath(), holder.image, displayOptions);
            holder.name.setText(data.getFMediaName());
            holder.allNum.setText(data.getZcs());
            holder.leftNum.setText(data.getSycs());
            // The ggjz value gets the suffix "虾" appended, so "5" is shown as "5虾".
            holder.price.setText(data.getGgjz() + "虾");

            return contentView;
        }

        class HomeViewHolder {
            private ImageView image;
            private TextView name;
            private TextView allNum;
            private TextView leftNum;
            private TextView price;
        }
    }

    class JdtjListAdapter extends BaseAdapter {

        private List<JdtjListDataDto> dataList;

        private Context context;

        public JdtjListAdapter(Context context) {
            this.context = context;
            this.dataList = new ArrayList<JdtjListDataDto>();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return getJdtjItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public JdtjListDataDto getJdtjItem(int position) {
            return dataList.get(position);
        }

        public void setJdtjData(List<JdtjListDataDto> list) {
            this.dataList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            JdtjViewHolder holder;
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.jdtj_list_item, null);
                holder = new JdtjViewHolder();
                holder.image = (ImageView) contentView.findViewById(R.id.list_img);
                holder.title = (TextView) contentView.findViewById(R.id.title);
                holder.subtitle = (TextView) contentView.findViewById(R.id.subtitle);
                holder.source = (TextView) contentView.findViewById(R.id.source);
                contentView.setTag(holder);
            } else {
                holder = (JdtjViewHolder) contentView.getTag();
            }

            // Only fills the row when the position is inside the list; otherwise a recycled row
            // keeps its previous contents.
            if (dataList != null && dataList.size() > 0 && position < dataList.size()) {
                JdtjListDataDto dto = dataList.get(position);
                // Uses the singleton's default options from configImageLoader (memory and disk
                // caching only), so this row shows no placeholder while loading.
                ImageLoader.getInstance().displayImage(dto.getDhtp(), holder.image);
                holder.title.setText(dto.getTitle());
                holder.subtitle.setText(dto.getFbt());
                holder.source.setText(dto.getAddtime());
            }

            return contentView;
        }

        class JdtjViewHolder {
            private ImageView image;
            private TextView title;
            private TextView subtitle;
            private TextView source;
        }
    }

    /**
     * Must run before any row is drawn: it initialises the ImageLoader singleton and builds the
     * options HomeAdapter uses.
     */
    public void initImageLoader() {

        configImageLoader();

        imageLoader = ImageLoader.getInstance();
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory;
        // EXACTLY decodes images scaled to the target view size.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.small_waiting)
                .showImageForEmptyUri(R.drawable.small_waiting)
                .showImageOnFail(R.drawable.small_waiting).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    private void configImageLoader() {

        // Cache directory built from imageCacheDir under the app's own storage.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, imageCacheDir);

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // 12 * 1024 * 1024 = 12,582,912 bytes for the LRU memory cache and 32 * 1024 * 1024 =
        // 33,554,432 bytes for disk; LIFO loads the most recently requested image first, so rows
        // just scrolled into view come before older ones.
        ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(displayOptions)
                .memoryCache(new LruMemoryCache(12 * 1024 * 1024))
                .memoryCacheSize(12 * 1024 * 1024)
                .diskCacheSize(32 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Universal Image Loader ignores init on an instance that is already initialised, so the
        // first configuration set in the process stays in force.
        ImageLoader.getInstance().init(conf);
    }

    /**
     * gglbid is always 0; a missing "type" extra is concatenated as the text "null".
     */
    public void loadHomeData() {
        new ObjectRequestTask<HomeDto>(context, HomeDto.class, homeHandler).execute(AppConstants.appUrl
                + "function=ALLSPlist&types=" + type + "&gglbid=" + 0);
    }

    /**
     * Fetches a fixed category, lb=1, with no paging parameter.
     */
    public void loadJdtjData() {
        new DtoRequestTask<JdtjListDto>(context, JdtjListDto.class, jdtjHandler).execute(AppConstants.appUrl
                + "function=JDTJlist&lb=1");
    }

    /**
     * The uid comes straight from the stored UserID preference, so a user who is not logged in is
     * sent whatever that preference read returns.
     */
    public void loadUserInfo() {
        new DtoRequestTask<JfXjDto>(context, JfXjDto.class, userInfoHandler).execute(AppConstants.appUrl + "function=GetJFXJ&uid="
                + AppUtils.getPrefString(context, "UserID"));
    }
}
