/*
 * Shows the user's profile screen: cash and coin balances and the user name, first read from
 * cached preferences, rows that open other activities, and a round avatar loaded from a fixed file
 * on external storage. Each onResume reloads the avatar and requests fresh balances. The reply
 * reaches messageHandler, which caches the values and updates the two balance texts. Tapping the
 * avatar opens a bottom popup that either goes through CameraPermissionHelper to openCamera or
 * opens the gallery; onActivityResult then passes the chosen image path to EditTouxiangActivity.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.JfXjDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;

import java.io.File;
import java.io.IOException;

public class PersonalFragment extends Fragment {
    private RelativeLayout topLayout, viewRecordLayout, setLayout, collectionLayout, withdrawLayout, joinUsLayout, couponLayout, problemLayout;
    private LinearLayout cashLayout, coinLayout, personInfoLayout;
    private TextView cashText, coinText, userNameText;
    private RoundImageView avatarImage;
    /**
     * Starts empty. openCamera sets it before the camera starts, and the gallery branch of
     * onActivityResult sets it from the picked image.
     */
    private String photoPath = "";
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Leaves context null until onCreateView sets it.
     */
    public PersonalFragment() {
    }

    /**
     * Every intent, toast, preference read and image-loader call below uses context, which
     * onCreateView sets to the hosting activity.
     */
    public PersonalFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the framework recreates comes through the no-argument constructor.
        context = getActivity();
        View contentView = inflater.inflate(R.layout.personal_fragment, container, false);
        initViews(contentView);
        return contentView;
    }

    /**
     * Must run before onResume, which uses imageLoader and displayOptions; the lifecycle calls
     * onCreateView first. The texts come from cached preferences, so the last known values show
     * until loadUserInfo's reply arrives.
     */
    public void initViews(View v) {
        topLayout = (RelativeLayout) v.findViewById(R.id.top_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Header height is six tenths of screen width, in whole tenths. A width of 1080 gives 108
        // * 6 = 648, while 1079 gives 107 * 6 = 642 because the division truncates first.
        params.height = getScreenWidth() / 10 * 6;
        topLayout.setLayoutParams(params);
        collectionLayout = (RelativeLayout) v.findViewById(R.id.colleciton_layout);
        cashLayout = (LinearLayout) v.findViewById(R.id.xj_layout);
        coinLayout = (LinearLayout) v.findViewById(R.id.jb_layout);
        personInfoLayout = (LinearLayout) v.findViewById(R.id.person_info_layout);
        setLayout = (RelativeLayout) v.findViewById(R.id.set_layout);
        joinUsLayout = (RelativeLayout) v.findViewById(R.id.tgtc_layout);
        withdrawLayout = (RelativeLayout) v.findViewById(R.id.txgl_layout);
        viewRecordLayout = (RelativeLayout) v.findViewById(R.id.lljl_layout);
        couponLayout = (RelativeLayout) v.findViewById(R.id.wdkq_layout);
        problemLayout = (RelativeLayout) v.findViewById(R.id.problem_layout);
        cashText = (TextView) v.findViewById(R.id.xianjin);
        coinText = (TextView) v.findViewById(R.id.jinbi);
        userNameText = (TextView) v.findViewById(R.id.username);
        avatarImage = (RoundImageView) v.findViewById(R.id.touxiang_pic);
        cashText.setText(AppUtils.getPrefString(context, "xj"));
        coinText.setText(AppUtils.getPrefString(context, "jf"));
        userNameText.setText(AppUtils.getPrefString(context, "UserName"));
        cashLayout.setOnClickListener(clickListener);
        coinLayout.setOnClickListener(clickListener);
        personInfoLayout.setOnClickListener(clickListener);
        setLayout.setOnClickListener(clickListener);
        joinUsLayout.setOnClickListener(clickListener);
        collectionLayout.setOnClickListener(clickListener);
        withdrawLayout.setOnClickListener(clickListener);
        viewRecordLayout.setOnClickListener(clickListener);
        avatarImage.setOnClickListener(clickListener);
        couponLayout.setOnClickListener(clickListener);
        problemLayout.setOnClickListener(clickListener);
        imageLoader = ImageLoader.getInstance();
        // Initializes the shared singleton with default settings built from context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // One drawable covers loading, an empty URI and failure, so a missing touxiang.jpg shows
        // the default icon. RGB_565 uses two bytes per pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.touxiang_icon)
                .showImageForEmptyUri(R.drawable.touxiang_icon)
                .showImageOnFail(R.drawable.touxiang_icon)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Uses getActivity(), so the fragment must be attached. Returns the width in pixels.
     */
    public int getScreenWidth() {
        WindowManager wm = this.getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Shared by every clickable row and the avatar; each case opens the screen for the tapped
     * view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.colleciton_layout:
                    Intent collectionIntent = new Intent(context, CollectListActivity.class);
                    startActivity(collectionIntent);
                    break;
                case R.id.xj_layout:
                    Intent cashIntent = new Intent(context, ZJMXActivity.class);
                    startActivity(cashIntent);
                    break;
                case R.id.jb_layout:
                    Intent coinIntent = new Intent(context, JBMXActivity.class);
                    startActivity(coinIntent);
                    break;
                case R.id.person_info_layout:
                    Intent personInfoIntent = new Intent(context, PersonInfoActivity.class);
                    startActivity(personInfoIntent);
                    break;
                case R.id.set_layout:
                    Intent setIntent = new Intent(context, SetActivity.class);
                    startActivity(setIntent);
                    break;
                case R.id.tgtc_layout:
                    Intent joinUsIntent = new Intent(context, JoinUsActivity.class);
                    startActivity(joinUsIntent);
                    break;
                case R.id.txgl_layout:
                    Intent withdrawIntent = new Intent(context, TixianActivity.class);
                    startActivity(withdrawIntent);
                    break;
                case R.id.lljl_layout:
                    Intent viewRecordIntent = new Intent(context, ViewRecordListActivity.class);
                    startActivity(viewRecordIntent);
                    break;
                // The popup's constructor shows the popup itself, so creating it is all that is
                // needed.
                case R.id.touxiang_pic:
                    new AvatarPopupWindow(context, avatarImage);
                    break;
                case R.id.wdkq_layout:
                    Intent couponIntent = new Intent(context, CouponListActivity.class);
                    startActivity(couponIntent);
                    break;
                // Opens a bundled help page, with the title and the asset URL passed as extras. It
                // has no break and falls into default, which only breaks.
                case R.id.problem_layout:
                    Intent problemIntent = new Intent(context, AgreementActivity.class);
                    problemIntent.putExtra("title", "常见问题");
                    problemIntent.putExtra("src", "file:///android_asset/problems.htm");
                    startActivity(problemIntent);
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so balances are fetched again and the avatar file
        // is reloaded, picking up any change to touxiang.jpg made in the meantime.
        super.onResume();
        loadUserInfo();
        imageLoader.displayImage("file://" + Environment.getExternalStorageDirectory().getPath() + "/ixiakan/touxiang/touxiang.jpg", avatarImage, displayOptions);
    }

    /**
     * Creates the avatar folder and an empty touxiang_big.jpg if they are missing, and records the
     * path in photoPath. It passes the file's URI as EXTRA_OUTPUT so the camera writes the full
     * image there. The result returns with request code 0.
     */
    public void openCamera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = Environment.getExternalStorageDirectory().getPath() + "/ixiakan/touxiang";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        photoPath = path + "/touxiang_big.jpg";
        File photoFile = new File(photoPath);
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intentCamera, 0);
    }

    public void openAlbum() {
        Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The pick result returns with request code 257. This path does not go through a
        // permission check.
        startActivityForResult(intentAlbum, 257);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera result: the image is already at photoPath, so data is not read.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intentEdit = new Intent(context, EditTouxiangActivity.class);
                    intentEdit.putExtra("path", photoPath);
                    startActivity(intentEdit);
                } else {
                    Toast.makeText(context, "获取图片失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            // Gallery result: the picked content URI is resolved to a file path through its DATA
            // column, stored in photoPath, and handed to the editor.
            case 257:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = context.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    photoPath = cursor.getString(columnIndex);
                    cursor.close();
                    Intent intentEditPhoto = new Intent(context, EditTouxiangActivity.class);
                    intentEditPhoto.putExtra("path", photoPath);
                    startActivity(intentEditPhoto);
                } else {
                    Toast.makeText(context, "获取图片失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the camera helper, which acts only on request code 2.
        CameraPermissionHelper.handleCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Called by CameraPermissionHelper when the permission is denied but the user can still be
     * asked again.
     */
    void showCameraDeniedToast() {
        Toast.makeText(context, "拒绝授权将无法拍照！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after a denial with no rationale to show, sending the user to system settings.
     */
    void showPermissionSettingsToast() {
        Toast.makeText(context, "请到设置中放开权限，否则无法拍照！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Full-screen popup anchored at the bottom, built and shown by its constructor with fade and
     * slide-in animations. While it is open the activity window is dimmed to alpha 0.6; the
     * dismiss listener restores 1 however the popup closes.
     */
    public class AvatarPopupWindow extends PopupWindow {
        public AvatarPopupWindow(Context context, View parent) {
            View view = View.inflate(context, R.layout.touxiang_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.6f;
            getActivity().getWindow().setAttributes(params);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1f;
                    getActivity().getWindow().setAttributes(params);
                }
            });
            TextView takePhoto = (TextView) view.findViewById(R.id.take_photo);
            TextView openAlbum = (TextView) view.findViewById(R.id.album);
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Camera goes through the permission helper, so openCamera runs now or after
                    // the grant. The popup closes either way.
                    CameraPermissionHelper.requestCamera(PersonalFragment.this);
                    dismiss();
                }
            });
            openAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbum();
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
     * Receives loadUserInfo's reply as a JfXjDto in msg.obj. Only when its types is "1" are the
     * name, both balances and xm written to the UserInfo preferences and the two balance texts
     * updated; any other value changes nothing. The stored name is not shown here until initViews
     * runs again.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JfXjDto jfXjDto = (JfXjDto) msg.obj;
            if (jfXjDto.getTypes().equals("1")) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("UserName", jfXjDto.getUname());
                editor.putString("jf", jfXjDto.getJF());
                editor.putString("xj", jfXjDto.getXJ());
                editor.putString("xm", jfXjDto.getXm());
                // commit writes synchronously, so the values are stored before the texts change.
                editor.commit();
                cashText.setText(jfXjDto.getXJ());
                coinText.setText(jfXjDto.getJF());
            }
        }
    };

    /**
     * Builds the GetJFXJ query from the cached UserID and runs it through DtoRequestTask, passing
     * messageHandler to receive the parsed JfXjDto.
     */
    public void loadUserInfo() {
        DtoRequestTask<JfXjDto> dtoRequestTask = new DtoRequestTask<JfXjDto>(context, JfXjDto.class, messageHandler);
        dtoRequestTask.execute(new String[]{AppConstants.appUrl + "function=GetJFXJ&uid=" + AppUtils.getPrefString(context, "UserID")});
    }
}
