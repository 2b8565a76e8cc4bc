/*
 * Shows a popup for tone and playback speed above an anchor view and forwards taps on the speed
 * buttons to an ISetPlaySpeed callback, together with the current speed. The class never changes
 * curSpeed on a tap, so the host computes the new speed. Unless the host pushes that value back
 * with setCurSpeed, every tap reports the same speed, and the label changes only through
 * setSpeedNum.
 */
package com.talrivik.tosing.module.ui.sing.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DensityUtil;

/*
  变调与倍速调节PopupWindow
 */
public class ToneTuneWindow implements View.OnClickListener {
    Context context;

    /**
     * The callback may be null, and setiSetPlaySpeed can replace it later.
     */
    public ToneTuneWindow(Context context,ISetPlaySpeed iSetPlaySpeed) {
        this.context = context;
        this.iSetPlaySpeed=iSetPlaySpeed;
    }

    private PopupWindow mPopupWindow;
    private ImageView   toneDown;
    private ImageView   toneUp;
    private TextView    toneNum;

    private ImageView speedDown;
    private ImageView speedUp;
    private TextView speedNum;

    /**
     * defaultSpeed and defaultTone are shown when setSpeedNum or setToneNum receive null. curSpeed
     * starts at 1.0 and changes only through setCurSpeed.
     */
    public float defaultSpeed = 1.0f;
    public float changeSpeed = 0.1f;
    public float curSpeed = 1.0f;
    public float defaultTone = 1.0f;


    public void showPopupWindow(View v) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_tune_tone, null);
        toneDown = contentView.findViewById(R.id.decrease_tone);
        toneUp = contentView.findViewById(R.id.increase_tone);
        toneNum = contentView.findViewById(R.id.tone_num);
        speedDown=contentView.findViewById(R.id.speed_down);
        speedUp=contentView.findViewById(R.id.speed_up);
        speedNum=contentView.findViewById(R.id.speed_num);
        // All four buttons lead to onClick, where the two tone cases take no action.
        toneDown.setOnClickListener(this);
        toneUp.setOnClickListener(this);
        speedUp.setOnClickListener(this);
        speedDown.setOnClickListener(this);

        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        contentView.measure(w, h);
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        // 为了使点击非PopupWindow区域时，PopupWindow可以消失，设置PopupWindow的背景对象。
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Placed dip2px(20) from the screen's left edge, with its top at the anchor's top minus
        // the measured content height minus dip2px(10).
        mPopupWindow.showAtLocation(v,
                Gravity.NO_GRAVITY, DensityUtil.dip2px(context, 20), location[1] - height - DensityUtil.dip2px(context, 10));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.decrease_tone:
                break;
            case R.id.increase_tone:
                break;
            case R.id.speed_down:
                // Sends the speed as it was before the tap, so with curSpeed 1.0 the callback gets
                // 1.0 and must work out the lowered value itself.
                if(iSetPlaySpeed!=null){
                   iSetPlaySpeed.speedDown(curSpeed);
                }
                break;
            case R.id.speed_up:
                if (iSetPlaySpeed!=null){
                   iSetPlaySpeed.speedUp(curSpeed);
                }
                break;
        }
    }

    private  ISetPlaySpeed iSetPlaySpeed;

    /*
      调节倍速的回调
     */
    public interface ISetPlaySpeed{
         void speedUp(float curSpeed);
         void speedDown(float curSpeed);
    }

    public void setiSetPlaySpeed(ISetPlaySpeed iSetPlaySpeed) {
        this.iSetPlaySpeed = iSetPlaySpeed;
    }

    /*
      设置当前的播放倍速
     */
    public void setCurSpeed(float speed){
        // Does not touch the label, so call setSpeedNum to show the new value.
        this.curSpeed=speed;
    }
    /*
      设置textView显示的播放倍速
     */
    public void setSpeedNum(String SpeedNum) {
        // Null shows defaultSpeed as "1.0" through float-to-string concatenation. speedNum is
        // assigned only in showPopupWindow, so calling this earlier throws a NullPointerException.
        if (SpeedNum==null){
            speedNum.setText(defaultSpeed+"");
        }else{
            speedNum.setText(SpeedNum);
        }
    }
    /*
      设置ToneTextView显示的音调
     */
    public void setToneNum(String ToneNum) {
        // Null shows defaultTone as "1.0", and it needs showPopupWindow to have run first.
        if (ToneNum==null){
            toneNum.setText(defaultTone+"");
        }else{
            toneNum.setText(ToneNum);
        }
    }
}
