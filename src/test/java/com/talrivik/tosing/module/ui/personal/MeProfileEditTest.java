/*
 * Walks through editing the profile of the first seeded account, checking both the profile screen
 * and the record the server returns from autoLogin.do. openProfile reaches the screen the way the
 * app does, through the Me tab's info row, and keeps the ActivityController. backOnProfile then
 * pauses and resumes that same instance after a child screen closes. Each test opens a child
 * screen with follow and enters text. It then waits for the child to finish or for a toast,
 * because the saves are asynchronous, and finally reads storedMe to confirm what the server kept.
 */
package com.talrivik.tosing.module.ui.personal;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.pickerview.LoopView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.personal.useredit.BindingOtherActivity;
import com.talrivik.tosing.module.ui.personal.useredit.BindingPhoneActivity;
import com.talrivik.tosing.module.ui.personal.useredit.ChangNickActivity;
import com.talrivik.tosing.module.ui.personal.useredit.ErWeiMaActivity;
import com.talrivik.tosing.module.ui.personal.useredit.IdentificationActivity;
import com.talrivik.tosing.module.ui.personal.useredit.SignatureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.SentSms;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.post;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.meTab;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.pickAndCrop;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing my profile (PersonalInfoEdot, from the Me tab): sex, birthday on the wheel picker,
 * copying my ID, nickname (empty refused), signature, real name (bad ID refused), binding a phone
 * by SMS code, third-party binding (refused by the sign-in stand-in) and my card.
 * Seed: 小明, male, born 1995-06-01, 趣唱号 100001, phone 13800000001.
 */
@RunWith(RobolectricTestRunner.class)
public class MeProfileEditTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();
    /**
     * Kept so backOnProfile can drive the lifecycle of the same profile instance that the tests
     * hold in the profile field.
     */
    private ActivityController<PersonalInfoEdot> controller;
    private PersonalInfoEdot profile;

    @Before
    public void setUp() throws Exception {
        logIn("13800000001");
    }

    /** The profile screen as the app opens it: the Me tab's info row. */
    private void openProfile() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        meTab(home).findViewById(R.id.sef_info_edit).performClick();
        // Building the profile from the intent the Home screen started gives it the same extras
        // that the real tap would pass.
        controller = Robolectric.buildActivity(PersonalInfoEdot.class, nextStarted(home, PersonalInfoEdot.class)).setup();
        profile = controller.get();
    }

    /** Back on the profile from a screen it opened. */
    private void backOnProfile() {
        // Pausing and resuming replays what the profile goes through when a screen it opened
        // closes. The assertions after this call expect the saved values to show only once that
        // has happened.
        controller.pause().resume();
    }

    private JSONObject storedMe() throws Exception {
        // Reads the server-side record of account id 1001, so a test can check what was actually
        // saved rather than what the screen shows.
        return post("vip/autoLogin.do", new JSONObject().put("id", "1001")).getJSONObject("data");
    }

    @Test
    public void sexBirthdayAndCopyingMyId() throws Exception {
        openProfile();
        assertEquals("小明", text(profile, R.id.self_nick_text));
        assertEquals("男", text(profile, R.id.self_sex_text));
        assertEquals("1995-06-01", text(profile, R.id.self_age_text));
        assertEquals("100001", text(profile, R.id.self_id_textt));
        assertEquals("13800000001", text(profile, R.id.ll_self_phone_text));
        assertEquals("爱唱歌的小明", text(profile, R.id.ll_self_signature_text));
        // No third-party account is bound, out of the two that are counted.
        assertEquals("未完成0/2", text(profile, R.id.ll_self_other_no_text));
        assertEquals("未完成", text(profile, R.id.ll_self_identification_text));

        profile.findViewById(R.id.self_sex).performClick();
        clickText(latestDialog(), "女");
        waitFor("the new sex", () -> text(profile, R.id.self_sex_text).equals("女"));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // The server stores the second sex option as "2".
        assertEquals("2", storedMe().getString("sex"));
        profile.findViewById(R.id.self_nick).performClick();
        ChangNickActivity nick = follow(profile, ChangNickActivity.class);
        ((EditText) nick.findViewById(R.id.et_input_nick)).setText("小明同学");
        nick.findViewById(R.id.back_next_left).performClick();
        waitFor("the nickname saved", nick::isFinishing);
        // Saving the nickname must not overwrite the sex that was just stored, so the server value
        // is checked again after that save.
        assertEquals("2", storedMe().getString("sex"));

        profile.findViewById(R.id.self_age).performClick();
        // The birthday picker is a PopupWindow, not a dialog, so it is taken from the application
        // shadow's latest popup.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((LoopView) picker.getContentView().findViewById(R.id.loop_year)).setInitPosition(2000 - 1950);
        ((LoopView) picker.getContentView().findViewById(R.id.loop_month)).setInitPosition(2);
        ((LoopView) picker.getContentView().findViewById(R.id.loop_day)).setInitPosition(14);
        picker.getContentView().findViewById(R.id.pop_birth_ok).performClick();
        assertFalse(picker.isShowing());
        // The screen shows the new date as soon as OK is tapped. The local user object and the
        // server record change only after the request, hence the wait that follows.
        assertEquals("2000-03-15", text(profile, R.id.self_age_text));
        waitFor("the birthday stored", () -> "2000-03-15".equals(BaseApplication.getUser_2().getBirthd()));
        assertEquals("2000-03-15", storedMe().getString("birthd"));

        profile.findViewById(R.id.tv_coply_myid).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getText().toString());
        assertEquals("复制我的ID成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarFromTheGalleryIsCroppedShownAndUploaded() throws Exception {
        // The permission is granted before the profile opens, so choosing the gallery can proceed
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openProfile();
        // The old URL is captured first, so the wait below can detect when the upload has replaced
        // it.
        String before = storedMe().getString("imgHeadUrl");
        profile.findViewById(R.id.self_image_set).performClick();
        clickText(latestDialog(), "手机相册");
        pickAndCrop(profile, picture());
        // The cropped bitmap is shown at once, before the upload has finished.
        assertTrue(((ImageView) profile.findViewById(R.id.self_head_icom)).getDrawable() instanceof BitmapDrawable);
        waitFor("the upload", () -> !before.equals(BaseApplication.getUser_2().getImgHeadUrl()));
        assertTrue(storedMe().getString("imgHeadUrl").contains("/files/up/"));
        // After the upload, the in-app user and the server record hold the same new URL.
        assertEquals(storedMe().getString("imgHeadUrl"), BaseApplication.getUser_2().getImgHeadUrl());
    }

    @Test
    public void nicknameRefusesEmptyAndSignatureIsSaved() throws Exception {
        openProfile();
        profile.findViewById(R.id.self_nick).performClick();
        final ChangNickActivity nick = follow(profile, ChangNickActivity.class);
        EditText nickBox = (EditText) nick.findViewById(R.id.et_input_nick);
        assertEquals("小明", nickBox.getText().toString());
        // Whitespace alone counts as empty, so this is refused just like an empty string.
        nickBox.setText("  ");
        nick.findViewById(R.id.back_next_left).performClick();
        assertEquals("你的昵称不能为空。", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open, so the test can fix the text and confirm again.
        assertFalse(nick.isFinishing());
        nickBox.setText("小明同学");
        nick.findViewById(R.id.back_next_left).performClick();
        waitFor("the nickname screen to close", nick::isFinishing);
        backOnProfile();
        assertEquals("小明同学", text(profile, R.id.self_nick_text));
        assertEquals("小明同学", storedMe().getString("name"));

        profile.findViewById(R.id.ll_self_signature).performClick();
        final SignatureActivity signature = follow(profile, SignatureActivity.class);
        EditText box = (EditText) signature.findViewById(R.id.et_input_signature);
        assertEquals("爱唱歌的小明", box.getText().toString());
        // The signature screen refuses an empty value too, with its own message.
        box.setText("");
        signature.findViewById(R.id.back_next_left).performClick();
        assertEquals("个性签名不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("今天也要唱歌");
        signature.findViewById(R.id.back_next_left).performClick();
        waitFor("the signature screen to close", signature::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        backOnProfile();
        assertEquals("今天也要唱歌", text(profile, R.id.ll_self_signature_text));
        assertEquals("今天也要唱歌", storedMe().getString("remark"));
    }

    @Test
    public void realNameRefusesABadIdNumber() throws Exception {
        openProfile();
        profile.findViewById(R.id.ll_self_identification).performClick();
        final IdentificationActivity id = follow(profile, IdentificationActivity.class);
        ((EditText) id.findViewById(R.id.et_input_name)).setText("王小明");
        ((EditText) id.findViewById(R.id.et_input_identification)).setText("110105194912310021");
        id.findViewById(R.id.back_next_left).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // Gives any request that might have been sent time to reach the server before checking
        // that the real name is still empty.
        runFor(500);
        assertEquals("", storedMe().getString("realName"));

        ((EditText) id.findViewById(R.id.et_input_identification)).setText("11010519491231002X");
        id.findViewById(R.id.back_next_left).performClick();
        assertEquals("身份证验证成功", ShadowToast.getTextOfLatestToast());
        // A valid number is confirmed with a toast straight away, and the screen closes
        // afterwards.
        waitFor("the real-name screen to close", id::isFinishing);
        assertEquals("王小明", storedMe().getString("realName"));
    }

    @Test
    public void bindingAPhoneWithTheSmsCode() throws Exception {
        openProfile();
        profile.findViewById(R.id.ll_self_phone).performClick();
        final BindingPhoneActivity bind = follow(profile, BindingPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.et_bind_phone)).setText("13900000009");
        bind.findViewById(R.id.tv_bind_get_code).performClick();
        // The code request is asynchronous, so the test waits for the toast before entering the
        // password and code.
        waitFor("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.et_bind_password)).setText("abc456");

        // Codes run from 100000 up, so this one is wrong.
        ((EditText) bind.findViewById(R.id.et_bind_code)).setText("000000");
        bind.findViewById(R.id.bt_bind_phone).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.et_bind_code)).setText(SentSms.lastCode(backend.server, "13900000009"));
        bind.findViewById(R.id.bt_bind_phone).performClick();
        waitFor("the phone screen to close", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        backOnProfile();
        assertEquals("13900000009", text(profile, R.id.ll_self_phone_text));
        assertEquals("13900000009", storedMe().getString("phone"));
    }

    @Test
    public void thirdPartyBindingIsRefusedAndMyCardShowsMyLink() throws Exception {
        openProfile();
        profile.findViewById(R.id.ll_self_other_no).performClick();
        final BindingOtherActivity other = follow(profile, BindingOtherActivity.class);
        assertEquals("立即绑定", text(other, R.id.weixin_chang));
        other.findViewById(R.id.personal_user_edit_weixin).performClick();
        // The third-party sign-in answers with a failure toast, and the row text and the stored
        // weix field must both stay unbound.
        waitFor("the sign-in answer", () -> "get fail".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("立即绑定", text(other, R.id.weixin_chang));
        assertEquals("", storedMe().getString("weix"));

        // The profile is still usable under the binding screen, so the card is opened from it
        // directly.
        profile.findViewById(R.id.ll_self_erweima).performClick();
        ErWeiMaActivity card = follow(profile, ErWeiMaActivity.class);
        assertEquals("小明", text(card, R.id.tv_erweima_name));
        assertEquals("趣唱号：100001", text(card, R.id.tv_erweima_id));
        // The link ends with the internal account id 1001, not the 趣唱号 100001 that the card shows.
        assertTrue(text(card, R.id.tv_erweima_link).endsWith("share/home?id=1001"));
    }
}
