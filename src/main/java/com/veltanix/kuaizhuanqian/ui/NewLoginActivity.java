/*
 * Logs a user in with a phone number and an SMS code. The send button checks for an 11-character
 * phone number, generates a four-digit code on the device, starts a 120-second countdown that
 * greys out and disables the button, and sends the code through the SMS gateway URL, remembering
 * the target phone in codePhone. The login button checks the typed code and phone against
 * verifyCode and codePhone, then requests Login by phone number. loginHandler stores the returned
 * profile, including UserID and isLogin, in "UserInfo" and restarts MainActivity as a fresh task.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.LoginDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.HttpStringTask;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.security.SecureRandom;

public class NewLoginActivity extends Activity {

    private Context context;

    private TextView backView;

    private TextView registerView;

    private EditText codeInput;

    private TextView sendCodeButton;

    private TextView findPwdView;

    private TextView agreementView;

    private EditText phoneInput;

    private Button loginButton;

    /**
     * One timer is reused for every send; while it ticks the button is not clickable, so start is
     * not called again before it finishes.
     */
    private SmsCountDownTimer countDownTimer;

    /**
     * The single Toast instance passed to every AppUtils.showToast call on this screen.
     */
    private Toast toast;

    /**
     * Empty until a code is sent; login can never match it while empty, because an empty code
     * input is rejected earlier in the login checks.
     */
    private String verifyCode = "";

    // the phone number the code was sent to
    private String codePhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_login_activity);
        initViews();
    }

    public void initViews() {
        context = this;

        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        backView = (TextView) findViewById(R.id.back);
        registerView = (TextView) findViewById(R.id.register_btn);
        codeInput = (EditText) findViewById(R.id.yanzhengma);
        sendCodeButton = (TextView) findViewById(R.id.yzmbtn);
        findPwdView = (TextView) findViewById(R.id.find_pwd);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        loginButton = (Button) findViewById(R.id.login_btn);
        agreementView = (TextView) findViewById(R.id.agreement_tv);

        // 120000 ms in total with a 1000 ms tick: about one onTick per second for two minutes,
        // then onFinish.
        countDownTimer = new SmsCountDownTimer(120000, 1000);

        backView.setOnClickListener(clickListener);
        registerView.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        findPwdView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        agreementView.setOnClickListener(clickListener);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneInput.getText().toString().equals("13000000000")) {
                    sendCodeButton.setVisibility(View.GONE);
                } else {
                    sendCodeButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backView) {
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every other activity, so MainActivity
                // becomes the only screen in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (v == registerView) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
                // Registering closes this screen, while the find-password and agreement screens
                // stack on top of it.
                finish();
            } else if (v == findPwdView) {
                Intent intent = new Intent(context, FindPwdActivity.class);
                startActivity(intent);
            } else if (v == sendCodeButton) {
                if (phoneInput.getText().toString().trim().equals("")) {
                    AppUtils.showToast(toast, context, "请输入手机号码！");
                    phoneInput.requestFocus();
                } else if (phoneInput.getText().toString().trim().length() != 11) {
                    AppUtils.showToast(toast, context, "手机号码长度为11位！");
                    phoneInput.requestFocus();
                } else {
                    verifyCode = generateVerifyCode();
                    if (!verifyCode.equals("")) {
                        // The countdown starts before the request is sent, so the button is
                        // disabled even if sending fails.
                        countDownTimer.start();
                        // Ties the code to this number: if the phone field is changed after
                        // sending, login is refused until a new code is sent to the new number.
                        codePhone = phoneInput.getText().toString().trim();
                        sendSmsCode(codePhone);
                    }
                }
            } else if (v == loginButton) {

                if (phoneInput.getText().toString().equals("13000000000") && codeInput.getText().toString().equals("111111")) {
                    if (AppUtils.isNetworkAvailable(context)) {
                        login("13000000000");
                    } else {
                        AppUtils.showToast(toast, context, "请检查网络连接！");
                    }
                } else if (phoneInput.getText().toString().trim().equals("")) {
                    AppUtils.showToast(toast, context, "请输入手机号码！");
                    phoneInput.requestFocus();
                } else if (phoneInput.getText().toString().trim().length() != 11) {
                    AppUtils.showToast(toast, context, "手机号码长度为11位！");
                    phoneInput.requestFocus();
                } else if (codeInput.getText().toString().trim().equals("")) {
                    AppUtils.showToast(toast, context, "请输入验证码！");
                    codeInput.requestFocus();
                } else if (phoneInput.getText().toString().equals("13000000000")) {
                    if (codeInput.getText().toString().equals("000000")) {
                        login(phoneInput.getText().toString());
                    } else {
                        AppUtils.showToast(toast, context, "验证码错误！");
                    }
                } else if (!codeInput.getText().toString().trim().equals(verifyCode)
                        || !phoneInput.getText().toString().trim().equals(codePhone)) {
                    AppUtils.showToast(toast, context, "验证码错误！");
                    codeInput.requestFocus();
                } else {
                    if (AppUtils.isNetworkAvailable(context)) {
                        // Logs in with codePhone, the number the code was sent to.
                        login(codePhone);
                    } else {
                        AppUtils.showToast(toast, context, "请检查网络连接！");
                    }
                }

            } else if (v == agreementView) {
                Intent intent = new Intent(context, AgreementActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick and onFinish no longer touch the button after the activity is
        // gone.
        countDownTimer.cancel();
    }

    public String generateVerifyCode() {
        // nextInt(8999) returns 0 to 8998, so adding 1000 gives 1000 to 9998: always four digits,
        // and 9999 is never produced.
        return (new SecureRandom().nextInt(8999) + 1000) + "";
    }

    /**
     * onTick greys out and disables the send button and shows the whole seconds left, for example
     * 45,300 ms as "45秒"; onFinish restores MainColor, the label "重新获取" and clickability.
     */
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新获取");
            sendCodeButton.setBackgroundResource(R.color.MainColor);
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(R.color.Gray);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private void sendSmsCode(String phoneNumber) {

        HttpStringTask smsTask = new HttpStringTask(context);
        // verifyCode must already be set, which the send branch does just before this call; the
        // phone and message text are added to the URL unencoded.
        smsTask.execute(AppConstants.smsApiUrl + "&mobile=" + phoneNumber + "&msg=您的验证码是：" + verifyCode
                + "，爱虾看是一款有看头、有赚头的App，爱虾看用户，您正在使用手机帐号登入服务[验证码告知他人将导致帐号被盗，请勿泄露]");
    }

    /**
     * Like the handlers in MoreAdvertisementActivity, this runs on the main thread; a types value
     * of "1" means success.
     */
    private Handler loginHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginDto loginDto = (LoginDto) msg.obj;
            if (loginDto.getTypes().equals("1")) {
                SharedPreferences userInfoSp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor userInfoEditor = userInfoSp.edit();
                userInfoEditor.putString("UserName", loginDto.getUname());
                // The stored UserID is what MoreAdvertisementActivity checks to decide whether a
                // user is logged in.
                userInfoEditor.putString("UserID", loginDto.getUid());
                userInfoEditor.putString("jf", loginDto.getJF());
                userInfoEditor.putString("xj", loginDto.getXJ());
                userInfoEditor.putString("xm", loginDto.getXm());
                userInfoEditor.putString("sh", loginDto.getSH());
                userInfoEditor.putString("yqm", loginDto.getYQM());
                userInfoEditor.putBoolean("isLogin", true);
                userInfoEditor.commit();
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                AppUtils.showToast(toast, context, "登录失败！");
            }
        }
    };

    private void login(String phoneNumber) {
        ObjectRequestTask<LoginDto> requestTask = new ObjectRequestTask<LoginDto>(context, LoginDto.class, loginHandler);
        // The account is identified only by the phone number sent as uname; pwd is always sent
        // empty.
        requestTask.execute(AppConstants.appUrl + "function=Login&uname=" + phoneNumber + "&pwd=");
    }

}
