/*
 * Runs a screen for buying an amount of 去唱币, either typed in or picked from six preset tiles, and
 * lets the user choose one of three payment channels with check boxes. onCreate builds the views
 * and then requests the exchange settings. Their callback stores exchange and posts code 2, and
 * the handMsg branch for that code reruns initData to load minscore, conversion and the user's
 * balance. Each edit of the amount field recomputes payment as the amount divided by conversion.
 * The pay button checks the channel, amount, minimum, a payment of at least 1 and the balance,
 * then calls the order request for the chosen channel. The network callbacks post integer codes to
 * handler instead of touching views, and handMsg turns those codes into toasts, field resets or,
 * for a created WeChat order (101), a signed PayReq sent through the WeChat SDK.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.MD5;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.Exchange;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RechargeQuChangActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created while the activity object is built, so it exists before onCreate runs; sendPayReq
     * registers the app id on it just before each send.
     */
    private final  IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * Created in onCreate and refilled by genPayReq for each WeChat order before sendPayReq sends
     * it.
     */
    private PayReq req;
    /**
     * Written only by PrePayIdAsyncTask.onPostExecute; genPayReq reads prepay_id from it and shows
     * a toast when it is null.
     */
    private Map<String,String> resultunifiedorder;
    /**
     * Debug text that grows with each order: genPayReq appends the sign and genAppSign appends the
     * masked sign string, and nothing clears it.
     */
    private StringBuffer sb;

    private CheckBox check_weixin,check_zfb,check_balance;
    private TextView quchang_10,quchang_20,quchang_30,quchang_50,quchang_100,quchang_200;
    private Button send_all;//支付
    private int palyType = -1;//-1没选支付方式，1微信，2支付宝,3去唱币
    private TextView payment_value;//最后需要支付的金额
    /**
     * Money to pay, kept in step with the amount field by the TextWatcher and the preset tiles as
     * amount / conversion, for example 200 / 10 = 20.0.
     */
    private float payment = 0;//计算后的需要支付的金额
    private float quchangbi = 0;//需要购买的去唱币数额
    int quchangbi_value = -1;//需要买的点唱币

    User user = null;
    Exchange exchange = null;

    private float quchangbi_balance = 0;

    /**
     * Holds the server's message from the last failed request; the handMsg branch for code 1 only
     * shows a fixed toast.
     */
    String responsemsg = null;

    private TextView top_text,right_text;
    private ImageView bt_back,bt_right;
    private CustomEditText recharge_value;//自定义充值金额

    /**
     * Both stay 0 until the exchange settings arrive and initData parses them, so until then
     * amount / conversion is Infinity for a positive amount and NaN for 0.
     */
    private float minscore,conversion;//最小充值歌币,兑换率
    /**
     * Read from user in initData and compared with payment before every order, whatever channel is
     * chosen.
     */
    private double balance;//用户余额

    /**
     * The what codes here match those the callbacks below post to handler: 0 and 2 reload the
     * rates, 1 and -1 show errors, and 11 and 103 report success and reset the form.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // initData only parses what exchange already holds; the request that fills
                // exchange is made by getchangeSetData.
                initData();
                break;
            case 1:
                toast("返回数据为空");
                break;
            case 2://获取兑换率成功
                initData();
                break;
            // Clearing recharge_value fires afterTextChanged with an empty text, which also sets
            // payment back to 0. Appending the double 0.00 to the money string gives "0.0".
            case 11:
                finishActivity();
                toast("充值成功！");
                recharge_value.setText("");
                payment_value.setText(getString(R.string.money)+0.00);
                break;
            // genPayReq has to run first, because sendPayReq sends req exactly as genPayReq left
            // it.
            case 101://创建微信订单成功
                genPayReq();
                sendPayReq();
                break;
            case 103://创建点唱币订单成功
                finishActivity();
                toast("充值成功！");
                recharge_value.setText("");
                payment_value.setText(getString(R.string.money)+0.00);
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    /**
     * The views are bound before anything else so the listeners and the TextWatcher exist before
     * any rate or payment value is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_recharge_quchang);
        BaseApplication applicationContext = (BaseApplication) getApplicationContext().getApplicationContext();
        user = BaseApplication.getUser_2();
        initView();
        initData();
        // This call is asynchronous, so the initData call just before it normally finds exchange
        // null and does nothing; the rates are loaded later when code 2 reaches handMsg.
        getchangeSetData();
        sb = new StringBuffer();
        req = new PayReq();
    }

    /**
     * 刷新兑换率数据
     * */
    private void initData() {
        getIntent();
        // Float.parseFloat throws on a null or non-numeric minscore or valuta, and only the
        // balance read below is inside the try.
        if(null != exchange && !exchange.equals("")){
            minscore = Float.parseFloat(exchange.getMinscore());
            conversion = Float.parseFloat(exchange.getValuta());
            if(null != user){
                try {
                    balance = user.getMoney();
                    LogUtils.sysout("支付余额：" + balance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the title bar, the six preset tiles, the three channel boxes, the amount field and the
     * pay button, and routes every click to onClick.
     */
    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);

        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        quchang_10 = (TextView) findViewById(R.id.tv_flower_100);//控件
        quchang_20 = (TextView) findViewById(R.id.tv_flower_200);//控件
        quchang_30 = (TextView) findViewById(R.id.tv_flower_300);//控件
        quchang_50 = (TextView) findViewById(R.id.tv_flower_500);//控件
        quchang_100 = (TextView) findViewById(R.id.tv_flower_1000);//控件
        quchang_200 = (TextView) findViewById(R.id.tv_flower_2000);//控件
        check_weixin = (CheckBox) findViewById(R.id.bt_check_weixin);//控件
        check_zfb = (CheckBox) findViewById(R.id.bt_check_zfb);//控件
        check_balance = (CheckBox) findViewById(R.id.bt_check_balance);//控件
        recharge_value = (CustomEditText) findViewById(R.id.et_recharge_value);//控件
        payment_value = (TextView) findViewById(R.id.tv_payment_value);//控件
        send_all = (Button) findViewById(R.id.bt_send_all);//支付按钮点击事件
        top_text.setText("充值");//控件
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        check_weixin.setOnClickListener(this);//微信支付方式点击事件
        check_zfb.setOnClickListener(this);//支付宝支付方式点击事件
        check_balance.setOnClickListener(this);//余额支付方式点击事件
        send_all.setOnClickListener(this);//支付按钮点击事件
        quchang_10.setOnClickListener(this);//点唱币数值点击事件
        quchang_20.setOnClickListener(this);//点唱币数值点击事件
        quchang_30.setOnClickListener(this);//点唱币数值点击事件
        quchang_50.setOnClickListener(this);//点唱币数值点击事件
        quchang_100.setOnClickListener(this);//点唱币数值点击事件
        quchang_200.setOnClickListener(this);//点唱币数值点击事件
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
//        这里使用TextWatcher接口
        recharge_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Reruns on every edit, including the setText calls made by the preset tiles. For
            // example, with conversion 10, typing 150 gives payment 15.0; text that does not parse
            // leaves payment at its old value and shows a toast.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    try {
                        // Integer.parseInt rejects decimals, signs with spaces inside and values
                        // beyond int range, and all of these end in the catch below.
                        int value = Integer.parseInt(recharge_value.getText().toString().trim());
                        payment = value/conversion;
                        payment_value.setText(getString(R.string.money) + payment);
                    }catch (Exception e){
                        toast("请输入数字");
                        e.printStackTrace();
                    }
                }else{
                    // An empty field means nothing to pay, so the old payment must not stay, or a
                    // stale amount could pass the checks on the pay button.
                    payment = 0;
                    payment_value.setText(getString(R.string.money)+payment);
                }
            }
        });
    }

    /**
     * Tiles set the amount, the three boxes set palyType, and bt_send_all validates and starts an
     * order.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            //以下是去唱币类型点击事件
            case R.id.tv_flower_100:
                // The int amount divided by the float rate gives a float; for example, with
                // conversion 10, 100 / 10 = 10.0.
                payment = 100/conversion;
                // Passes a tenth of the tile's amount, since check2changbg multiplies it by 10;
                // for example, 10 gives quchangbi_value 100, matching the "100" written to the
                // field.
                check2changbg(10);
                recharge_value.setText("100");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_200:
                payment = 200/conversion;
                check2changbg(20);
                recharge_value.setText("200");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_300:
                payment = 300/conversion;
                check2changbg(30);
                recharge_value.setText("300");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_500:
                payment = 500/conversion;
                check2changbg(50);
                recharge_value.setText("500");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_1000:
                payment = 1000/conversion;
                check2changbg(100);
                recharge_value.setText("1000");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_2000:
                payment = 2000/conversion;
                check2changbg(200);
                recharge_value.setText("2000");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            //支付点击事件
            case R.id.bt_send_all:
                // The checks run in this order and each stops at its own toast: channel chosen,
                // amount parses, amount at least minscore, payment at least 1, and payment not
                // above balance.
                if(palyType < 1){
                    toast("请选择支付方式");
                    return;
                }
                try{
                    // quchangbi_value is taken again from the typed text here, so any value set by
                    // a tile is replaced by what the field holds now.
                    quchangbi = Integer.parseInt(recharge_value.getText().toString().trim());//手动输入的，需要充值的去唱币数额
                    quchangbi_value = (int) quchangbi;
                }catch (Exception e){
                    e.printStackTrace();
                    toast("请输入数字");
                    return;
                }
                // For example, with minscore 50, an input of 30 shows the 50 minimum and returns.
                if(minscore > quchangbi){
                    toast("最小数额为：" + (int)minscore + "个");
                    return;
                }
                // Written with ! so that a NaN payment, from 0 / 0 before the rates load, also
                // fails this check, because every comparison with NaN is false.
                if(!(payment >= 1)){
                    toast("请选选择或者输入您所要充值的额数。最低一元起");
                    return;
                }
                //判断账户余额是否支持支付
                if(payment > balance){
                    toast("您的余额不足，请充值。");
                    recharge_value.selectAll();
                    return;
                }
                // Each branch sends quchangbi_value and payment to its own order call; palyType is
                // 1, 2 or 3 here, because values below 1 were rejected above.
                switch (palyType){
                    case 1://微信
                        getBuyQuchangbiWX();
                        break;
                    case 2://支付宝
                        getBuyQuchangbiZFB();
                        break;
                    case 3://去唱币
                        getBuyQuchangbi();
                        break;
                }
                break;
            //选择支付方式
            case R.id.bt_check_weixin:
                // checkPalyType runs after the CheckBox has toggled itself, so a second click on a
                // box that is already checked is set back to checked.
                palyType = 1;
                checkPalyType();
                break;
            case R.id.bt_check_zfb:
                palyType = 2;
                checkPalyType();
                break;
            case R.id.bt_check_balance:
                palyType = 3;
                checkPalyType();
                break;
        }
    }

    /**
     * 当用户点击按钮时候，修改对应按钮的状态
     * @param value
     */
    public void check2changbg(int value){
        // Each of the six tiles first gets the unselected background, then the one matching value
        // is highlighted; a value outside the six cases leaves all of them unselected. For
        // example, 20 sets quchangbi_value to 200.
        quchangbi_value = value * 10;
        quchang_10.setBackgroundResource(R.drawable.shape_both_red_gff);
        quchang_20.setBackgroundResource(R.drawable.shape_both_red_gff);
        quchang_30.setBackgroundResource(R.drawable.shape_both_red_gff);
        quchang_50.setBackgroundResource(R.drawable.shape_both_red_gff);
        quchang_100.setBackgroundResource(R.drawable.shape_both_red_gff);
        quchang_200.setBackgroundResource(R.drawable.shape_both_red_gff);
        switch (value){
            case 10:
                quchang_10.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 20:
                quchang_20.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 30:
                quchang_30.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 50:
                quchang_50.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 100:
                quchang_100.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 200:
                quchang_200.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
        }
    }

    /**
     *修改支付方式选择按钮状态
     */
    public void checkPalyType(){
        // Keeps at most one box checked, the one matching palyType, and -1 clears all three.
        switch (palyType){
            case -1:
                check_weixin.setChecked(false);
                check_zfb.setChecked(false);
                check_balance.setChecked(false);
                break;
            case 1:
                check_weixin.setChecked(true);
                check_zfb.setChecked(false);
                check_balance.setChecked(false);
                break;
            case 2:
                check_weixin.setChecked(false);
                check_zfb.setChecked(true);
                check_balance.setChecked(false);
                break;
            case 3:
                check_weixin.setChecked(false);
                check_zfb.setChecked(false);
                check_balance.setChecked(true);
                break;
        }
    }

    /**
     * 获取支付兑换率
     * */
    private void getchangeSetData() {
        // Only posts codes to handler and writes exchange and responsemsg, leaving the view
        // updates to handMsg.
        OriginrNet.api_changeSet(this,"2", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 100);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // The body can be read only once, so data is kept and parsed twice, for the code
                // and then for the message or the object.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // Parsed from the "data" field of the same reply; a null result posts code 1
                    // instead of 2.
                    exchange = Exchange.objectFromData(data,"data");
                    if(null != exchange && !exchange.equals("")){
                        handler.sendEmptyMessageDelayed(2, 100);
                    }else{
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

    /*
    * 去唱币充值
    * */
    private void getBuyQuchangbi(){
        // All three order methods follow the same pattern: check that the id is not empty, send
        // the amount and the money as strings such as "100" and "10.0", and post a code; on a
        // network failure they wait 1000 ms before posting -1.
        String vipid = user.getId();
        if(null != vipid && !vipid.equals("")){
            // On success this posts 103, which handMsg treats like a finished recharge and resets
            // the form.
            PersonalNet.api_buyQcb(this, vipid, ""+quchangbi_value, ""+ payment, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(103, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        }else{
            toast("登录信息出错。");
        }
    }

    /**
     * 微信购买点唱币
     * */
    private void getBuyQuchangbiWX(){
        String vipid = user.getId();
        if(null != vipid && !vipid.equals("")){
            // A 0 return code posts 101, and handMsg then builds and sends the WeChat payment
            // request.
            PersonalNet.api_buyQcbWX(this, vipid, ""+quchangbi_value, ""+ payment, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("微信返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(101, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        }else{
            toast("登录信息出错。");
        }
    }

    /**
     * 支付宝充值
     * */
    private void getBuyQuchangbiZFB(){
        String vipid = user.getId();
        if(null != vipid && !vipid.equals("")){
            // On success this posts 102, a code that handMsg does not test; on an error reply it
            // posts 1 like the other channels.
            PersonalNet.api_buyQcbali(this, vipid, ""+quchangbi_value, ""+ payment, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(102, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        }else{
            toast("登录信息出错。");
        }
    }

    /**
     * 发送微信支付请求
     * */

    private void sendPayReq() {
        // The app id is registered on msgApi before each send, and req must already have been
        // filled by genPayReq.
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
        LogUtils.sysout("req.partnerId = "+req.partnerId);
    }

    /**
     * Whole seconds since the epoch, the unit the timestamp string in req uses.
     */
    private long genTimeStamp(){
        return System.currentTimeMillis()/1000;
    }

    /**
     * Fills every field of req and then signs it, so the sign covers the same values that
     * sendPayReq sends.
     */
    private void genPayReq(){
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_PARTNER_ID";
        // When resultunifiedorder is null, prepayId and packageValue keep whatever they held
        // before, and the request is still signed and sent.
        if(resultunifiedorder != null){
            req.prepayId = resultunifiedorder.get("prepay_id");
            req.packageValue = "prepay_id="+resultunifiedorder.get("prepay_id");
        }else{
            toast("prepayid为空");
        }
        // A fresh nonce and timestamp on each call make each signed request different.
        req.nonceStr = getNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());
        // The keys are added in ascending ASCII order; genAppSign joins them in list order, so
        // changing this order changes the sign.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        // genAppSign also appends a masked copy of the sign string to the debug buffer, which the
        // next line extends.
        req.sign = genAppSign(signParams);

        sb.append("sign\n"+req.sign+"\n\n");
        LogUtils.sysout("   111111111111"+sb.toString());
        Log.e("Robin", "----"+signParams.toString());
    }

    /**
     * The random number is below 10000, so there are at most 10000 different nonces.
     */
    private String getNonceStr(){
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Joins the pairs as name=value& in list order and appends the key at the end; for example,
     * [appid=A, noncestr=N] gives "appid=A&noncestr=N&key=K", and the MD5 digest of that text is
     * returned.
     */
    private String genAppSign(List<NameValuePair> params){
        StringBuilder sb = new StringBuilder();

        // The local sb hides the debug field of the same name, so the field is reached below only
        // as this.sb.
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");



        // the debug buffer is logged later, so the key is masked here
        this.sb.append("sign str\n"+sb.substring(0, sb.lastIndexOf("key=") + 4)+"***"+"\n\n");
        // String.getBytes uses the platform's default charset, so the hashed bytes depend on that
        // charset for any non-ASCII value.
        String appSign = MD5.getMessageDigest(sb.toString().getBytes());
        Log.e("Robin", "----"+appSign);
        LogUtils.sysout("Robin----"+appSign);
        return appSign;
    }

    /*******************
     * 微信支付接口
     */
    private class PrePayIdAsyncTask extends AsyncTask<String, Void, Map<String,String>> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread, so the
         * dialog is only touched there.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(RechargeQuChangActivity.this, "提示", "正在提交订单");
        }

        @Override
        protected Map<String,String> doInBackground(String... params) {
            // String.format with no arguments returns the text as it is, but it throws on a %
            // specifier that needs an argument.
            String url = String.format(params[0]);

            // The result is null, so onPostExecute stores null in resultunifiedorder.
            return null;
        }

        @Override
        protected void onPostExecute(Map<String,String> result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            // Runs after the dialog is dismissed and hands the map to genPayReq through the shared
            // field.
            resultunifiedorder = result;
        }
    }
}
