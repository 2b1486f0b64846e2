/*
 * Lists records fetched for the stored user and sends each tap to a detail screen or, with no
 * stored user, to login. onCreate binds the ListView to a RecordAdapter, configures the shared
 * ImageLoader singleton, then starts an ObjectRequestTask whose parsed HomeDto comes back as a
 * Message to handler. When the reply's types value is "1" the adapter's list is replaced and
 * redrawn; otherwise a toast is shown and the list stays empty. The click listener reads rows from
 * the same adapter, so it sees whatever list handler installed last.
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
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.HomeDataDto;
import com.veltanix.kuaizhuanqian.dto.HomeDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewRecordListActivity extends Activity {

    private Context context;
    private ListView listView;
    private RecordAdapter adapter;
    /**
     * Subdirectory name handed to StorageUtils.getOwnCacheDirectory for the image disk cache;
     * ZCActivity passes the same value, so both screens use one cache directory.
     */
    public static String CACHE_PATH = "imageloader/Cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_record_list_activity);

        // Order matters: initView assigns context, which initImageLoader and loadRecords both
        // read, so running either one first would hand them a null context.
        initView();
        initImageLoader();
        loadRecords();
    }

    public void initView() {
        context = this;
        listView = (ListView) findViewById(R.id.listview);
        adapter = new RecordAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty "UserID" preference counts as logged out, so the tap opens
                // NewLoginActivity instead of the record.
                if(!AppUtils.getPrefString(context, "UserID").equals("")) {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("spid",adapter.getDataItem(position).getSpid());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, NewLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void initImageLoader()
    {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,CACHE_PATH);
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        // The memory cache is an LRU capped at 12 * 1024 * 1024 = 12,582,912 bytes; LIFO
        // processing loads the most recently requested image first, so rows just scrolled into
        // view are served before rows already scrolled past.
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

    public void loadRecords() {
        // The URL is AppConstants.appUrl followed by function=LLList and the stored user ID
        // appended as is; the task posts its result to handler rather than returning it.
        new ObjectRequestTask<HomeDto>(context, HomeDto.class, handler).execute(new String[] {
                AppConstants.appUrl + "function=LLList&uid=" + AppUtils.getPrefString(context, "UserID")});
    }

    /**
     * Created on the main thread without a Looper argument, so handleMessage runs on the UI thread
     * and can update the adapter directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not inspected; every message is taken to carry a HomeDto.
            HomeDto homeDto = (HomeDto) msg.obj;
            if(homeDto.getTypes().equals("1")) {
                adapter.setData(homeDto.getDate());
            } else {
                Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Starts with an empty list, so getCount is 0 and no row is built until setData installs the
     * reply.
     */
    class RecordAdapter extends BaseAdapter {
        private Context context;
        private List<HomeDataDto> data = new ArrayList<HomeDataDto>();

        public RecordAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return getDataItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public HomeDataDto getDataItem(int position) {
            return data.get(position);
        }

        public void setData(List<HomeDataDto> data) {
            // Keeps the caller's list itself, not a copy; notifyDataSetChanged then makes the
            // ListView re-read getCount and rebind the visible rows.
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeDataDto record = data.get(position);
            ViewHolder holder;
            // A null convertView means no recycled row exists, so one is inflated and its child
            // views cached in a ViewHolder tag; otherwise the cached holder is reused and no
            // findViewById runs.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.list_img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.allNum = (TextView) convertView.findViewById(R.id.allnum);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows reuse the same ImageView; the loader tracks the latest request per
            // view, so an image requested for an earlier row does not land on the reused one.
            ImageLoader.getInstance().displayImage(record.getFMediaImgPath(), holder.image);
            holder.name.setText(record.getFMediaName());
            holder.allNum.setText(record.getZcs());
            // The value is joined to a fixed suffix by string concatenation before display.
            holder.price.setText(record.getGgjz() + "虾");

            return convertView;
        }

        class ViewHolder {
            private ImageView image;
            private TextView allNum;
            private TextView name;
            private TextView price;
        }
    }
}
