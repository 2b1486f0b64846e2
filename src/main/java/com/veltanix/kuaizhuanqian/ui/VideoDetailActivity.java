/*
 * Shows one product's detail screen: the product id comes from the launching intent and the user
 * id from preferences, and onCreate then starts five DtoRequestTask requests (purchase state,
 * collect state, view record, detail, coupons). Each reply lands on its own Handler, which fills
 * views or updates the shared fields detail, state, priceValue, collected and coupons. The detail
 * reply hands the player whatever state holds at that moment, which is still empty if the
 * purchase-state reply has not come back yet. Coupons go through two steps: the list is loaded,
 * then each coupon's status is queried, and the popup's adapter renders the result. A coupon's
 * receive button starts another request, after which every status is queried again.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;
import com.veltanix.kuaizhuanqian.dto.BaseDto;
import com.veltanix.kuaizhuanqian.dto.CouponsListDataDto;
import com.veltanix.kuaizhuanqian.dto.CouponsListDto;
import com.veltanix.kuaizhuanqian.dto.SPDetailDto;
import com.veltanix.kuaizhuanqian.jcvideoplayer.lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends Activity{
	private TextView titleText;
	private IWXAPI wxApi;
	private TextView subtitleText,priceText,buyNowButton,reservationButton,zcsText,sycsText,couponsButton,receiveButton;
	private ImageView collectButton,shareButton;
	/**
	 * Mirrors the collect icon; the click handler flips it before the server is told, and
	 * collectHandler overwrites it with the server's answer.
	 */
	private boolean collected=false;
	private TextView suitableText;
	private Context context;
	private String productId,mediaPath,userId;
	private JCVideoPlayer videoPlayer;
	/**
	 * state holds the purchase-state reply's types value and stays empty until that reply arrives;
	 * priceValue is filled from the detail reply.
	 */
	private String state="",priceValue="";
	/**
	 * Starts as an empty object so that buying or sharing before the detail reply calls its
	 * getters instead of failing on null.
	 */
	private SPDetailDto detail=new SPDetailDto();
	private WebView webView;
	private PopupWindow couponsPopup;
	/**
	 * Replaced as a whole by couponsHandler; refreshCouponStatus writes into these same objects by
	 * index.
	 */
	private List<CouponsListDataDto> coupons=new ArrayList<CouponsListDataDto>();
	private CouponsAdapter couponsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail_activity);
		// The API object is registered with the app id here, before shareToWeChat can send any
		// request through it.
		wxApi= WXAPIFactory.createWXAPI(this, AppConstants.wechatAppId, true);
		wxApi.registerApp(AppConstants.wechatAppId);
		// Must run before the load calls, because it sets context, userId and productId, which
		// every request URL and task uses.
		initViews();
		loadPurchaseState();
		loadCollectState();
		recordView();
		loadDetail();
		loadCoupons();
	}
	
	private void initViews(){
		context=this;
		userId=AppUtils.getPrefString(context, "UserID");
		productId=getIntent().getStringExtra("spid");
		titleText=(TextView) findViewById(R.id.video_title);//试听视频名称
		videoPlayer=(JCVideoPlayer) findViewById(R.id.videoplayer);//试听视频
		// Hides the player's progress bar.
		videoPlayer.setProgressBarVisible(false);//隐藏进度条
		
		subtitleText=(TextView) findViewById(R.id.subtitle);//视频简介
		suitableText=(TextView) findViewById(R.id.suitable_person);//适合人群
		priceText=(TextView) findViewById(R.id.price);//官方售价
		collectButton=(ImageView) findViewById(R.id.collect_btn);//收藏按钮
		shareButton=(ImageView) findViewById(R.id.share_btn);//分享按钮
		zcsText=(TextView) findViewById(R.id.zcs);//赚菜数
		sycsText=(TextView) findViewById(R.id.sycs);//剩余赚菜数
		buyNowButton=(TextView) findViewById(R.id.buy_now);//立即购买绑定按钮
		reservationButton=(TextView) findViewById(R.id.yuyue);//预约购买
		receiveButton=(TextView) findViewById(R.id.receivebtn);//领取菜币
		couponsButton=(TextView) findViewById(R.id.coupons_btn);//优惠券按钮
		couponsAdapter=new CouponsAdapter(context);
		
		webView=(WebView) findViewById(R.id.webview);
		// JavaScript is enabled for the HTML description that detailHandler loads; single-column
		// layout with overview mode fits that content to the view's width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		collectButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		buyNowButton.setOnClickListener(clickListener);
		reservationButton.setOnClickListener(clickListener);
		couponsButton.setOnClickListener(clickListener);
		
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing all players here stops playback once the screen leaves the foreground;
		// onDestroy releases them again.
		JCVideoPlayer.releaseAllVideos();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JCVideoPlayer.releaseAllVideos();
	}
	
	/**
	 * One listener serves all five buttons and tells them apart by comparing the clicked view with
	 * the stored fields.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==collectButton){
				// Un-collecting needs confirmation but collecting does not; in both cases the icon
				// and flag change first, and updateCollect sends "1" to remove the item or "0" to
				// add it.
				if(collected){
					new AlertDialog.Builder(context)
					.setTitle("确认取消收藏吗？").setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {
							collectButton.setImageDrawable(getResources().getDrawable(R.drawable.wsc_icon));
							collected=false;
							updateCollect("1");
						}
					})
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {// 设置返回按钮

						@Override
						public void onClick(DialogInterface dialog, int which) {
                            
						}
					}).show();

				}else {
					((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.ysc_icon));
					collected=true;
					updateCollect("0");
				}
			}else if(v==shareButton){
				// The share popup is only built when WeChat is installed; its constructor shows
				// it, so no reference is kept.
				if(!wxApi.isWXAppInstalled()){
					Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
				}else {
					new WxSharePopup(context, v);
				}
			}else if(v==buyNowButton){
				// Opens the product page from the detail reply's url; before that reply arrives,
				// the url comes from the empty default object.
				Intent intent=new Intent(context,WebViewActivity.class);
				intent.putExtra("title", "商品信息");
				intent.putExtra("url", detail.getUrl());
				startActivity(intent);
			}else if(v==reservationButton){
				new AppointmentDialog(context, productId).show();
			}else if(v==couponsButton){
				showCouponsPopup(coupons);
			}
		}
	};
	
	/**
	 * Builds a fresh popup on every click; the parameter shadows the field and receives the
	 * current coupons list.
	 */
	private void showCouponsPopup(List<CouponsListDataDto> coupons){
		View view=LayoutInflater.from(context).inflate(R.layout.coupons_list_popupwindow, null);
		couponsPopup=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the window can dismiss it.
		couponsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		couponsPopup.setOutsideTouchable(true);
		couponsPopup.setTouchable(true);
		couponsPopup.showAtLocation(couponsButton, Gravity.BOTTOM, 0, 0);
		// 设置PopupWindow之外的屏幕背景透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to half opacity while the popup is up; the dismiss listener
		// below restores it to 1.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);// Activity的窗口属性
		couponsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				//清除PopupWindow之外的屏幕背景透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		
		ListView listView=(ListView) view.findViewById(R.id.listview);
		// Hands the adapter the list as it stands at open time and refreshes the rows.
		couponsAdapter.setCoupons(coupons);
		listView.setAdapter(couponsAdapter);
	}
	
	/**
	 * A share sheet that shows itself as soon as it is constructed: it fills the screen, animates
	 * in, dims the activity window to 0.6, and restores full opacity when dismissed. Each of its
	 * three buttons closes it, and two of them first call shareToWeChat with 0 (chat) or 1
	 * (timeline).
	 */
	public class WxSharePopup extends PopupWindow{
        
        public WxSharePopup(Context context,View parent){

            View view = View
                    .inflate(context, R.layout.wxshare_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // An empty background drawable lets outside touches and the back key dismiss the
            // focusable popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // 设置PopupWindow之外的屏幕背景透明度
            WindowManager.LayoutParams lp = VideoDetailActivity.this.getWindow().getAttributes();
            lp.alpha = 0.6f;
            VideoDetailActivity.this.getWindow().setAttributes(lp);
            setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = VideoDetailActivity.this.getWindow().getAttributes();
                    lp.alpha = 1f;
                    VideoDetailActivity.this.getWindow().setAttributes(lp);
                }
            });
 
            TextView shareToFriend=(TextView) view.findViewById(R.id.share_to_friend);
            TextView shareToTimeline=(TextView) view.findViewById(R.id.share_to_timeline);
            TextView cancel=(TextView) view.findViewById(R.id.cancel);
 
            shareToFriend.setOnClickListener(new View.OnClickListener() {
 
                @Override
                public void onClick(View v) {
                    shareToWeChat(0);
                    dismiss();
                }
            });
 
            shareToTimeline.setOnClickListener(new View.OnClickListener() {
 
                @Override
                public void onClick(View v) {
                    shareToWeChat(1);
                    dismiss();
                }
            });
 
            cancel.setOnClickListener(new View.OnClickListener() {
 
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
 
        }
    }
	
	/**
	 * Receives the product detail; a types value of "1" counts as success. Any exception thrown
	 * inside, such as a null types value or media path, is caught and printed, leaving the views
	 * that were already set as they are.
	 */
	private Handler detailHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				detail=(SPDetailDto) msg.obj;
				if(detail.getTypes().equals("1")){
					mediaPath=detail.getFMediaPlayPath();
					titleText.setText(detail.getFMediaName());
					subtitleText.setText(detail.getFbt());
					suitableText.setText("适合人群:"+detail.getShrq());
					priceValue=detail.getGgjz();
					priceText.setText(priceValue+"虾");
					// The description is loaded as HTML only when it is non-null and non-empty;
					// with a null base URL, no relative links resolve against a page.
					if(detail.getSpjj()!=null&&!detail.getSpjj().equals("")){
						webView.loadDataWithBaseURL(null, detail.getSpjj(), "text/html", "utf-8", null);
					}
					
					zcsText.setText(detail.getZcs());
					sycsText.setText(detail.getSycs());
					
					// The check ignores case: a path ending in ".MP4" passes, while one ending in
					// ".m3u8" shows the error toast and leaves the player unset.
					if(mediaPath.toLowerCase().contains("mp4")){
						videoPlayer.setUp(mediaPath,detail.getFMediaImgPath(),"");
					}else {
						Toast.makeText(context, "视频地址错误！", Toast.LENGTH_SHORT).show();
					}
					// Passes the current purchase state, which stays an empty string if
					// stateHandler has not run yet.
					videoPlayer.setProductInfo(VideoDetailActivity.this, userId, state, priceValue,productId);
				}else {
					Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Keeps the purchase state for the player and shows the receive button only when it is "0";
	 * other values leave its visibility as the layout set it.
	 */
	private Handler stateHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseDto dto=(BaseDto) msg.obj;
			state=dto.getTypes();
			if(state.equals("0")){//可以购买
				receiveButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Sets the icon and the collected flag from the server: "1" means collected, and any other
	 * value means not collected.
	 */
	private Handler collectHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseDto dto=(BaseDto) msg.obj;
			if(dto.getTypes().equals("1")){//已收藏
				collectButton.setImageDrawable(getResources().getDrawable(R.drawable.ysc_icon));
				collected=true;
			}else {
				collectButton.setImageDrawable(getResources().getDrawable(R.drawable.wsc_icon));
				collected=false;
			}
		}
	};
	/**
	 * Keeps the coupon list only when types is "1" and the list is non-empty, then queries each
	 * coupon's status. A null or empty list, or any other types value, hides the coupons button
	 * instead.
	 */
	private Handler couponsHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CouponsListDto dto=(CouponsListDto) msg.obj;
			if(dto.getTypes().equals("1")&&dto.getDate()!=null&&dto.getDate().size()>0){
				coupons=dto.getDate();
				refreshCouponStatus();
			}else {
				couponsButton.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * On success, every coupon's status is queried again so that the received coupon's button
	 * switches to its received label.
	 */
	private Handler receiveHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseDto dto=(BaseDto) msg.obj;
			if(dto.getTypes().equals("1")){//领取成功
				Toast.makeText(context, "优惠券领取成功！", Toast.LENGTH_SHORT).show();
				refreshCouponStatus();
			}else {
				Toast.makeText(context, "优惠券领取失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Shares the media play path as a web page link, with the media name as title and a thumbnail
	 * fetched synchronously through ImageLoader and compressed by AppUtils. Any failure, such as a
	 * thumbnail that does not load, is caught and printed, and nothing is sent.
	 */
	public void shareToWeChat(final int signal) {
		try {
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl =  detail.getFMediaPlayPath();
			WXMediaMessage msg = new WXMediaMessage(webPage);

			msg.title = detail.getFMediaName();
			msg.description = AppConstants.shareMessage;
			msg.thumbData = AppUtils.compressBitmap(ImageLoader.getInstance()
					.loadImageSync(detail.getFMediaImgPath()),32);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction tag.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// 0 picks the chat scene and every other value picks the timeline; for example, signal
			// 1 posts to the timeline.
			req.scene = signal == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	
	/**
	 * 加载商品详细信息
	 */
	public void loadDetail(){
		// The reply is parsed into SPDetailDto and delivered to detailHandler.
		DtoRequestTask<SPDetailDto> dtoRequestTask=new DtoRequestTask<SPDetailDto>(context, SPDetailDto.class, detailHandler);
		dtoRequestTask.execute(AppConstants.appUrl+"function=ViewSP&spid=" + productId);
	}
	
	/**
	 * 查询购买状态
	 */
	public void loadPurchaseState(){
		DtoRequestTask<BaseDto> dtoRequestTask=new DtoRequestTask<BaseDto>(context, BaseDto.class, stateHandler);
		// The reply goes to stateHandler, which stores its types value in state.
		dtoRequestTask.execute(AppConstants.appUrl+"function=GGJZ"+
				"&uid=" + userId + "&spid=" + productId);
	}
	
	/**
	 * 查询收藏状态
	 */
	public void loadCollectState(){
		DtoRequestTask<BaseDto> dtoRequestTask=new DtoRequestTask<BaseDto>(context, BaseDto.class, collectHandler);
		// The reply goes to collectHandler, which sets the icon and flag.
		dtoRequestTask.execute(AppConstants.appUrl+"function=SCJZ"+
				"&uid=" + userId + "&spid=" + productId);
	}
	
	/**
	 * 更新收藏状态
	 */
	public void updateCollect(String noCollect){
		// A bare Handler receives the reply, so the server's answer is ignored and the optimistic
		// icon change stays as it is.
		DtoRequestTask<BaseDto> dtoRequestTask=new DtoRequestTask<BaseDto>(context, BaseDto.class, new Handler());
		dtoRequestTask.execute(AppConstants.appUrl+"function=UpdateSC"+
				"&uid=" + userId + "&spid=" + productId+
				"&sczt="+noCollect);
	}
	/**
	 * 记录查看
	 */
	public void recordView(){
		// Records the view; the reply goes to a bare Handler and is ignored.
		DtoRequestTask<BaseDto> dtoRequestTask=new DtoRequestTask<BaseDto>(context, BaseDto.class, new Handler());
		dtoRequestTask.execute(AppConstants.appUrl+"function=UpdateLL"+
				"&uid=" + userId + "&spid=" + productId);
	}
	
	/**
	 * 获取优惠券列表
	 */
	public void loadCoupons(){
		// This request passes the product id as "id", not "spid".
		DtoRequestTask<CouponsListDto> dtoRequestTask=new DtoRequestTask<CouponsListDto>(context, CouponsListDto.class, couponsHandler);
		dtoRequestTask.execute(AppConstants.appUrl+"function=GetYHJ"+
				"&id=" + productId);
	}
	/**
	 * 领取优惠券
	 * @param couponId 优惠券ID
	 */
	public void receiveCoupon(String couponId){
		// The reply goes to receiveHandler, which shows a toast and refreshes every coupon's
		// status.
		DtoRequestTask<BaseDto> dtoRequestTask=new DtoRequestTask<BaseDto>(context, BaseDto.class, receiveHandler);
		dtoRequestTask.execute(AppConstants.appUrl+"function=UpdateMyYHJ"+
				"&uid=" + userId + "&spid=" + productId + "&yhjid="+couponId);
	}
	
	/**
	 * 查询在不同优惠券的领取、使用状态
	 */
	public void refreshCouponStatus(){
		// Sends one request per coupon, so three coupons mean three requests, and each reply
		// triggers its own adapter refresh. Replies can arrive in any order. The final copy of the
		// loop index lets each anonymous handler write to its own coupon. A coupon whose reply has
		// not arrived keeps its previous status value.
		for(int i=0;i<coupons.size();i++){
			final int index=i;
			DtoRequestTask<BaseDto> dtoRequestTask=new DtoRequestTask<BaseDto>(context, BaseDto.class, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					BaseDto dto=(BaseDto) msg.obj;
					// "1" marks the coupon as received; any other answer marks it as still
					// available with "0".
					if(dto.getTypes().equals("1")){//已领取
						coupons.get(index).setSfsy("1");
					}else {
						coupons.get(index).setSfsy("0");
					}
					couponsAdapter.notifyDataSetChanged();
				}
			});
			dtoRequestTask.execute(AppConstants.appUrl+"function=GetMyYhjZt"+
					"&uid=" + userId + "&spid=" + productId + "&yhjid="+coupons.get(i).getId());
		}
	}
	
	/**
	 * Keeps its own list reference, which setCoupons replaces before notifying the ListView.
	 */
	class CouponsAdapter extends BaseAdapter{

		private Context context;
		private List<CouponsListDataDto> coupons=new ArrayList<CouponsListDataDto>();
		
		public CouponsAdapter(Context context) {
			super();
			this.context=context;
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return getCoupon(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public CouponsListDataDto getCoupon(int location){
			return coupons.get(location);
		}
		
		public void setCoupons(List<CouponsListDataDto> coupons) {
			this.coupons = coupons;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused through the ViewHolder stored in each view's tag. For example,
			// a coupon with a threshold of 100 shows its rule as "满100使用".
			final CouponsListDataDto coupon=coupons.get(position);
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.coupons_item, null);
				holder=new ViewHolder();
				holder.priceView=(TextView) convertView.findViewById(R.id.yhqje);
				holder.nameView=(TextView) convertView.findViewById(R.id.yhqmc);
				holder.ruleView=(TextView) convertView.findViewById(R.id.coupon_rule);
				holder.timeView=(TextView) convertView.findViewById(R.id.time);
				holder.buttonView=(TextView) convertView.findViewById(R.id.receive_btn);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.priceView.setText(coupon.getYhjje());
			holder.nameView.setText(coupon.getYhjmc());
			holder.ruleView.setText("满"+coupon.getMjje()+"使用");
			holder.timeView.setText(coupon.getQssj()+"至"+coupon.getGqsj());
			// Only a status of exactly "0" gives a clickable receive button; a null status, for
			// instance before the status reply arrives, shows the received label.
			if(coupon.getSfsy()!=null&&coupon.getSfsy().equals("0")){
				holder.buttonView.setText("点击领取");
				holder.buttonView.setTextColor(0xFFFF84B0);
				holder.buttonView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						receiveCoupon(coupon.getId());
					}
				});
			}else {
				holder.buttonView.setText("已领取");
				holder.buttonView.setTextColor(0xFF9D9D9D);
				// The listener is cleared because a recycled row would otherwise keep the click
				// handler of the coupon it showed before.
				holder.buttonView.setOnClickListener(null);
			}
			return convertView;
		}
		
		class ViewHolder{
			private TextView priceView;//优惠券金额
			private TextView nameView;//优惠券名称
			private TextView ruleView;//优惠规则
			private TextView timeView;//优惠券有效期
			private TextView buttonView;//领取按钮
		}
	}
}
