/*
 * Shows a screen of notification switches, each tied to one string field of the cached PersonSet,
 * and sends each flip to the server one field at a time. onCreate loads the cached settings, binds
 * the views and draws the switches from the cached values. A toggle callback sets the switch,
 * fills the single changed value in changNetData and sends the request. The network callback
 * passes the outcome to handMsg through the handler: on acceptance the sent type and values are
 * restored and changPersonSet writes that field into the cache. On failure or refusal showSwitch
 * redraws every switch from the unchanged cache, which turns the tapped one back; in both cache
 * and request "1" means off and "0" means on.
 */
package com.talrivik.tosing.module.ui.personal.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.view.SwitchView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.PersonSet;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 消息提醒
 */
public class SettingMessages extends BaseActivity implements View.OnClickListener, SwitchView.OnStateChangedListener {

    private ImageView personal_back, personal_right;
    private TextView personal_top_show;
    /**
     * One switch per notification setting; this activity listens to all ten, and toggleToOn and
     * toggleToOff tell them apart by view id.
     */
    private SwitchView setting_message_fans, setting_message_pinglun, setting_message_repy,
            setting_message_flowers, setting_message_dianzan, setting_message_collection,
            setting_message_forwarding, setting_message_backlist, setting_message_report,
            setting_message_commission;

    /**
     * Each holds the string form of a 0 or 1 choice for one setting, or an empty string when the
     * current request is not changing that setting.
     */
    private String xfsValue="", xplValue="", plhfValue="", sdxhValue="", xscValue="", xzfValue="", bzhmdValue="",bjbValue = "",
            xstcValue="",plhf1Value="",plhf2Value="",plhf3Value="",plhf4Value="",plhf5Value="",ssphoneValue="",tjdmValue="";

    /**
     * Cached settings that the switches are drawn from; it is null only when the cache returned
     * null, until showSwitch replaces it with a new object.
     */
    private PersonSet personset = null;
    /**
     * Server message from the last refused request.
     */
    String responsemsg = null;
    /**
     * Type of the latest change, -1 until the first toggle; each toggle overwrites it, and handMsg
     * sets it back to the accepted request's type.
     */
    int changType=-1;

    /**
     * Handles outcomes posted by the network callback: what -1 for a failed call, 0 for an
     * accepted change and 2 for a refused one, while 1 shows the stored server message.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            // The change was not applied, so the switches are redrawn from the cache, turning the
            // tapped one back.
            case -1:
                toast("联网登录出现网络异常错误");
                showSwitch();
                break;
            case 0://修改个人信息
                // The fields are restored from the message because another toggle may have
                // overwritten them while the request was in flight, and changPersonSet must store
                // what this request sent. For example, type 3 with sent[2] "1" stores plhf "1"
                // even if a later tap set changType to 5.
                String[] sent = (String[]) msg.obj;
                changType = msg.arg1;
                xfsValue = sent[0];
                xplValue = sent[1];
                plhfValue = sent[2];
                sdxhValue = sent[3];
                xscValue = sent[4];
                xzfValue = sent[5];
                bzhmdValue = sent[6];
                bjbValue = sent[7];
                xstcValue = sent[8];
                changPersonSet();
                break;
            case 1:
                toast(responsemsg);
                break;
            // Refused change: the cache still holds the old value, so redrawing from it undoes the
            // tap.
            case 2:
                showSwitch();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_message);
        // This fallback is kept only when reading the cache throws; a null from the cache replaces
        // it and is handled later by showSwitch.
        personset = new PersonSet();
        try {
            personset = SharedPrefManager.getInstance().getCacheApiPersonSet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView has to run before showSwitch, which calls setOpened on the switch fields that
        // initView assigns.
        initView();
        initData();
        showSwitch();
    }

    /**
     * changNetData clears the nine main values before every request, so these copies of the cached
     * values only last until the first toggle.
     */
    private void initData() {
        if (personset != null) {
            xfsValue = personset.getXfs();
            xplValue = personset.getXpl();
            plhfValue = personset.getPlhf();
            sdxhValue = personset.getSdxh();
            xscValue = personset.getXsc();
            xzfValue = personset.getXzf();
            bzhmdValue = personset.getBzhmd();
            bjbValue = personset.getBjb();
            xstcValue = personset.getXstc();
        }
    }

    private void initView() {
        personal_back = (ImageView) findViewById(R.id.back_last);
        personal_right = (ImageView) findViewById(R.id.back_next);
        personal_top_show = (TextView) findViewById(R.id.center_text);
        setting_message_fans = (SwitchView) findViewById(R.id.setting_message_fans_switch);
        setting_message_pinglun = (SwitchView) findViewById(R.id.setting_message_pinglun_switch);
        setting_message_repy = (SwitchView) findViewById(R.id.setting_message_repy_switch);
        setting_message_flowers = (SwitchView) findViewById(R.id.setting_message_flowers_switch);
        setting_message_dianzan = (SwitchView) findViewById(R.id.setting_message_dianzan_switch);
        setting_message_collection = (SwitchView) findViewById(R.id.setting_message_collection_switch);
        setting_message_forwarding = (SwitchView) findViewById(R.id.setting_message_forwarding_switch);
        setting_message_backlist = (SwitchView) findViewById(R.id.setting_message_backlist_switch);
        setting_message_report = (SwitchView) findViewById(R.id.setting_message_report_switch);
        setting_message_commission = (SwitchView) findViewById(R.id.setting_message_commission_switch);

        setting_message_fans.setOnStateChangedListener(this);
        setting_message_pinglun.setOnStateChangedListener(this);
        setting_message_repy.setOnStateChangedListener(this);
        setting_message_flowers.setOnStateChangedListener(this);
        setting_message_dianzan.setOnStateChangedListener(this);
        setting_message_collection.setOnStateChangedListener(this);
        setting_message_forwarding.setOnStateChangedListener(this);
        setting_message_backlist.setOnStateChangedListener(this);
        setting_message_report.setOnStateChangedListener(this);
        setting_message_commission.setOnStateChangedListener(this);

        personal_back.setOnClickListener(this);
        personal_top_show.setText(R.string.jpush_msg_notice);
        personal_right.setVisibility(View.GONE);

    }

    /**
     * Maps a switch turned on to its setting type and sends value 0. Setting the switch here shows
     * the tap at once; if the request fails or is refused, handMsg calls showSwitch, which turns
     * it back. The type numbers follow changNetData and changPersonSet, so the comment switch is
     * type 2, the xpl field.
     */
    @Override
    public void toggleToOn(View view) {
        switch (view.getId()) {
            case R.id.setting_message_fans_switch://允许新粉丝
                setting_message_fans.setOpened(true);
                changNetData(1,0);
                break;
            case R.id.setting_message_pinglun_switch://允许新评论
                setting_message_pinglun.setOpened(true);
                changNetData(2,0);
                break;
            case R.id.setting_message_repy_switch://允许评论回复
                setting_message_repy.setOpened(true);
                changNetData(3,0);
                break;
            case R.id.setting_message_flowers_switch://允许送鲜花
                setting_message_flowers.setOpened(true);
                changNetData(4,0);
                break;
            // Type 0 matches no case in changNetData or changPersonSet, so this request carries
            // only empty values and no cached field changes.
            case R.id.setting_message_dianzan_switch://允许新点赞
                setting_message_dianzan.setOpened(true);
                changNetData(0, 0);
                break;
            case R.id.setting_message_collection_switch://允许新收藏
                setting_message_collection.setOpened(true);
                changNetData(5,0);
                break;
            case R.id.setting_message_forwarding_switch://允许新转发
                setting_message_forwarding.setOpened(true);
                changNetData(6,0);
                break;
            case R.id.setting_message_backlist_switch://屏蔽灰名单
                setting_message_backlist.setOpened(true);
                changNetData(7,0);
                break;
            case R.id.setting_message_report_switch:
                setting_message_report.setOpened(true);
                changNetData(8,0);
                break;
            case R.id.setting_message_commission_switch://新手任务（开启后主页会出现任务栏）
                setting_message_commission.setOpened(true);
                changNetData(9,0);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as toggleToOn, but sends value 1, which showSwitch reads as off.
     */
    @Override
    public void toggleToOff(View view) {
        switch (view.getId()) {
            case R.id.setting_message_fans_switch:
                setting_message_fans.setOpened(false);
                changNetData(1, 1);
                break;
            case R.id.setting_message_pinglun_switch:
                setting_message_pinglun.setOpened(false);
                changNetData(2, 1);
                break;
            case R.id.setting_message_repy_switch:
                setting_message_repy.setOpened(false);
                changNetData(3, 1);
                break;
            case R.id.setting_message_flowers_switch:
                setting_message_flowers.setOpened(false);
                changNetData(4, 1);
                break;
            case R.id.setting_message_dianzan_switch:
                setting_message_dianzan.setOpened(false);
                changNetData(0, 1);
                break;
            case R.id.setting_message_collection_switch:
                setting_message_collection.setOpened(false);
                changNetData(5, 1);
                break;
            case R.id.setting_message_forwarding_switch:
                setting_message_forwarding.setOpened(false);
                changNetData(6, 1);
                break;
            case R.id.setting_message_backlist_switch:
                setting_message_backlist.setOpened(false);
                changNetData(7, 1);
                break;
            case R.id.setting_message_report_switch:
                setting_message_report.setOpened(false);
                changNetData(8, 1);
                break;
            case R.id.setting_message_commission_switch:
                setting_message_commission.setOpened(false);
                changNetData(9, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Writes only the field named by changType into the cached settings and persists them. It uses
     * changType and the values as they are when the message is handled. handMsg first restores
     * them to those of the accepted request.
     */
    public void changPersonSet() {
        // personset is null here only if showSwitch has not yet replaced it. After onCreate it
        // holds either the cached object or a new PersonSet that gets just the one changed field
        // before being cached.
        if (personset == null || personset.equals("")) {

        } else {
            // Only the field for changType is written, so the other cached settings stay as they
            // were. A type outside 1 to 11, such as 0 from the like switch, writes nothing but
            // still saves the object again.
            switch (changType) {
                case 1:
                    personset.setXfs(xfsValue);
                    break;
                case 2:
                    personset.setXpl(xplValue);
                    break;
                case 3:
                    personset.setPlhf(plhfValue);
                    break;
                case 4:
                    personset.setSdxh(sdxhValue);
                    break;
                case 5:
                    personset.setXsc(xscValue);
                    break;
                case 6:
                    personset.setXzf(xzfValue);
                    break;
                case 7:
                    personset.setBzhmd(bzhmdValue);
                    break;
                case 8:
                    personset.setBjb(bjbValue);
                    break;
                case 9:
                    personset.setXstc(xstcValue);
                    break;
                case 10:
                    personset.setPlhf1(plhf1Value);
                    break;
                case 11:
                    personset.setTjdm(tjdmValue);
                    break;
            }
            if (personset == null || personset.equals("")) {

            } else {
                // The whole object is saved, so the next opening of this screen draws the new
                // state.
                SharedPrefManager.getInstance().cacheApiPersonSet(personset);
            }
        }

    }

    /**
     * Builds a request that changes one setting: the nine main values are cleared, then the one
     * picked by type gets the value as a string. For example, changNetData(3, 1) leaves plhfValue
     * "1" and the other eight "" before sending. plhf1Value and tjdmValue are not cleared, so they
     * go out with whatever they last held, at first "".
     */
    public void changNetData(int type, int value) {
        changType=type;
        xfsValue = "";
        xplValue = "";
        plhfValue = "";
        sdxhValue = "";
        xscValue = "";
        xzfValue = "";
        bzhmdValue = "";
        bjbValue = "";
        xstcValue = "";
        switch (type) {
            case 1:
                xfsValue = value + "";
                break;
            case 2:
                xplValue = value + "";
                break;
            case 3:
                plhfValue = value + "";
                break;
            case 4:
                sdxhValue = value + "";
                break;
            case 5:
                xscValue = value + "";
                break;
            case 6:
                xzfValue = value + "";
                break;
            case 7:
                bzhmdValue = value + "";
                break;
            case 8:
                bjbValue = value + "";
                break;
            case 9:
                xstcValue = value + "";
                break;
            case 10:
                plhf1Value = value + "";
                break;
            case 11:
                tjdmValue = value + "";
                break;
        }
        sendPersonSetData();
    }

    /**
     * Draws nine switches from personset: a switch is on unless its field is exactly "1", so null,
     * "0" or any other text shows it on. The like switch is not set here and keeps its current
     * state. It runs at start, on failure and on refusal, so the switches show the cached state
     * rather than the requested one.
     */
    public void showSwitch() {
        // A missing cache becomes a new PersonSet, so the getters below have an object to read.
        if (personset == null) {
            personset = new PersonSet();
        }
        if (personset.getXfs() == null || !personset.getXfs().equals("1")) {
            setting_message_fans.setOpened(true);
        } else {
            setting_message_fans.setOpened(false);
        }
        if (personset.getXpl() == null || !personset.getXpl().equals("1")) {
            setting_message_pinglun.setOpened(true);
        } else {
            setting_message_pinglun.setOpened(false);
        }

        if (personset.getPlhf() == null || !personset.getPlhf().equals("1")) {
            setting_message_repy.setOpened(true);
        } else {
            setting_message_repy.setOpened(false);
        }
        if (personset.getSdxh() == null || !personset.getSdxh().equals("1")) {
            setting_message_flowers.setOpened(true);
        } else {
            setting_message_flowers.setOpened(false);
        }
        if (personset.getXsc() == null || !personset.getXsc().equals("1")) {
            setting_message_collection.setOpened(true);
        } else {
            setting_message_collection.setOpened(false);
        }

        if (personset.getXzf() == null || !personset.getXzf().equals("1")) {
            setting_message_forwarding.setOpened(true);
        } else {
            setting_message_forwarding.setOpened(false);
        }
        if (personset.getBzhmd() == null || !personset.getBzhmd().equals("1")) {
            setting_message_backlist.setOpened(true);
        } else {
            setting_message_backlist.setOpened(false);
        }
        if (personset.getBjb() == null || !personset.getBjb().equals("1")) {
            setting_message_report.setOpened(true);
        } else {
            setting_message_report.setOpened(false);
        }
        if (personset.getXstc() == null || !personset.getXstc().equals("1")) {
            setting_message_commission.setOpened(true);
        } else {
            setting_message_commission.setOpened(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
        }
    }

    /**
     * 提交消息提醒设置
     */
    private void sendPersonSetData() {

        // If no user id can be read, nothing is sent, and the tapped switch keeps its new state
        // while the cache stays unchanged.
        String uid = null;
        try {
            uid = BaseApplication.getUser_2().getId();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (uid == null || uid.equals("")) {

        } else {
            // Snapshot of the type and the nine main values being sent, taken because another
            // toggle can change the fields before the callback runs.
            final int sentType = changType;
            final String[] sentValues = {xfsValue, xplValue, plhfValue, sdxhValue, xscValue,
                    xzfValue, bzhmdValue, bjbValue, xstcValue};
            PersonalNet.api_sendpersonSet(this, uid, xfsValue, xplValue, plhfValue, sdxhValue,
                    xscValue, xzfValue, bzhmdValue, bjbValue, xstcValue, plhf1Value, plhf2Value,
                    plhf3Value, plhf4Value, plhf5Value, ssphoneValue, tjdmValue, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtils.sysout("联网登录出现网络异常错误！");
                            closeProgressDialog();
                            handler.sendEmptyMessageDelayed(-1, 10);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            closeProgressDialog();
                            // Reads the whole body as text; a retCode of 0 from JsonParserFirst
                            // means the change was accepted.
                            String data = response.body().string();
                            LogUtils.sysout("个人设置信息获取返回结果:" + data);
                            int retCode = JsonParserFirst.getRetCode(data);
                            if (retCode == 0) {
                                // arg1 carries the sent type and obj the sent values, which
                                // handMsg puts back into the fields before calling changPersonSet.
                                handler.sendMessageDelayed(handler.obtainMessage(0, sentType, 0, sentValues), 100);
                            } else {
                                // The server message is kept in responsemsg, and what 2 redraws
                                // the switches from the old cache.
                                responsemsg = JsonParserFirst.getRetMsg(data);
                                handler.sendEmptyMessageDelayed(2, 100);
                            }
                        }
                    });
        }
    }
}
