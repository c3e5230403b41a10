/*
 * Drives a full-screen account registration dialog: the constructor builds and shows it, and
 * button clicks either fill in a random account, go back to login, or post the typed username and
 * password to the registration URL. The server reply goes through parseRegistJosn, which turns it
 * into a numeric message code. The handler then shows a toast for that code, and on success closes
 * the dialog and passes the credentials and uid to the OnRegistListener. The fields userNameTxt,
 * passWrodTxt and sdkUid are written before the request or while parsing, and read later by the
 * handler.
 */
package com.solnotor.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnotor.gp.utils.ButtonUtil;
import com.solnotor.gp.utils.LanucherMonitor;
import com.solnotor.gp.utils.LogUtil;
import com.solnotor.gp.utils.MResource;
import com.solnotor.gp.utils.ScreenUtil;
import com.solnotor.gp.utils.TPCallBack;
import com.solnotor.gp.utils.TPGameUtil;
import com.solnotor.gp.utils.TPHttpUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each button in the layout sends its clicks to this class, and onClick tells them apart by
 * comparing the view id with the resource ids looked up by name.
 */
public class RegistDialog implements View.OnClickListener {
    private Activity mActivity;
    private Dialog mDialog;
    private EditText passWordConEt;
    private EditText passWordEt;
    private EditText userNameEt;
    private Button registFastBtn;

    private Button registBtn;
    private RelativeLayout backBtn;
    private OnRegistListener onRegistListener;
    private LinearLayout layouRes;//截图区
    private String userNameTxt;
    private String passWrodTxt;
    private String passWrodConTxt;

    private String GAME_ID;
    private String CLIENT_SECRET;
    private Dialog loadingDialog;

    /**
     * Replaced by a fresh Message on each non-empty reply, so a message already queued is never
     * changed afterwards.
     */
    private Message msg;

    /**
     * Set from the reply's "Uid" while parsing, and read when the success message is handled;
     * optString leaves it as an empty string when the key is absent.
     */
    private String sdkUid;


    private LoginDialog loginDialog;

    private KeyboardListenRelativeLayout keyboardListenRelativeLayout;
    public static final int REGIST_RESULTCODE=2;

    /**
     * With a null listener nothing is built and mActivity stays null, so no dialog appears and the
     * object must not be used.
     */
    public RegistDialog(Activity mActivity, OnRegistListener onRegistListener){
        this.onRegistListener=onRegistListener;
        if (this.onRegistListener==null){
            LogUtil.d("onRegistListener 监听失败");
        }else {
            this.mActivity = mActivity;
            initUI();
            initData();
        }
    }
    /**
     * The id and secret read here are sent only with the register request, so they must be set
     * before the register button is tapped.
     */
    public void  initData(){
        GAME_ID= TPGameUtil.getInstance().GAME_ID;
        CLIENT_SECRET=TPGameUtil.getInstance().CLIENT_SECRET;
        LogUtil.d("GAME_ID:"+GAME_ID);
    }
    /**
     * The dialog is shown at the end of this method, so building a RegistDialog is what opens it
     * on screen.
     */
    public void initUI(){
        mDialog=new Dialog(mActivity, MResource.getIdByName(mActivity, "style","Dialog_Fullscreen"));
        mDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(mActivity, "style","dialogAnim");
        // The keyboard starts hidden, and the window resizes when the keyboard opens, which lets
        // the keyboard-listening layout notice the change in size.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When isScreenChange returns true the dialog_register layout is used, otherwise
        // dialog_register_pro; both must contain every id looked up below.
        if (ScreenUtil.isScreenChange(mActivity)){
            mDialog.setContentView(MResource.getIdByName(mActivity, "layout","dialog_register"));
        }else {
            mDialog.setContentView(MResource.getIdByName(mActivity, "layout","dialog_register_pro"));
        }
        // The system back key cannot close the dialog, so btn_back is the only way back to login.
        mDialog.setCancelable(false);
        loadingDialog=LoadingDialog.createLoadingDialog(mActivity);
        registFastBtn=mDialog.findViewById(MResource.getIdByName(mActivity, "id","btn_registfast"));
        registBtn=mDialog.findViewById(MResource.getIdByName(mActivity, "id","btn_regist"));
        backBtn=mDialog.findViewById(MResource.getIdByName(mActivity, "id","btn_back"));
        userNameEt=mDialog.findViewById(MResource.getIdByName(mActivity, "id","edt_reg_username"));
        passWordEt=mDialog.findViewById(MResource.getIdByName(mActivity, "id","edt_reg_psw"));
        passWordConEt=mDialog.findViewById(MResource.getIdByName(mActivity, "id","edt_reg_ensurepsw"));

        layouRes=mDialog.findViewById(MResource.getIdByName(mActivity, "id","layout_res"));

        backBtn.setOnClickListener(this);
        registFastBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        keyboardListenRelativeLayout = mDialog.findViewById(MResource.getIdByName(mActivity, "id","layout_keyboard"));
        keyboardListenRelativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener()
        {
            @Override
            public void onKeyboardStateChanged(int state)
            {
                // in portrait the back button is hidden for state -3 and shown again for state -2
                switch (state)
                {
                    case -3:
                        if (!ScreenUtil.isScreenChange(mActivity)){
                            backBtn.setVisibility(View.GONE);
                        }
                        break;
                    case -2:
                        if (!ScreenUtil.isScreenChange(mActivity)) {
                            backBtn.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
        mDialog.show();

    }


    //解析返回结果
    private  void parseRegistJosn(String josn) {
        // An empty or null reply sends 203, which has no case of its own and falls to the
        // handler's default branch, so the raw number 203 is shown as the toast.
        if (TextUtils.isEmpty(josn)){
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            handler.sendEmptyMessage(203);
            return;
        }
        msg=new Message();
        // Malformed JSON or a missing "Status" or "Code" toasts program_error. Any status other than "1"
        // with code "100", or "0", sends no message at all; the finally block still closes the
        // loading dialog on every path, including the early returns.
        try {
            JSONObject jsonObject=new JSONObject(josn);
            String status=jsonObject.getString("Status");
            String code=jsonObject.getString("Code");
            if ("1".equals(status)&&"100".equals(code)){
                // The flags are committed before Access_token is read, so a reply with status 1
                // and code 100 but no token still writes them, then throws and shows
                // program_error.
                SharedPreferences preferences=mActivity.getSharedPreferences("MyCount", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("flag1", true);
                editor.putBoolean("flag2", false);
                editor.commit();
                String token=jsonObject.getString("Access_token");
                sdkUid=jsonObject.optString("Uid");
                msg.what=400;
                msg.obj=token;
                handler.sendMessage(msg);
                return;
            }else if ("0".equals(status)){
                handler.sendEmptyMessage(101);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(102);
        }finally{
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
        }
    }
    /**
     * Made without a Looper argument, so it runs messages on the looper of the thread that built
     * the dialog; this is how parse results reach the UI.
     */
    Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case 103:
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity,"string", "password_verification_failure"), Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity,"string", "username_verification_failure"), Toast.LENGTH_SHORT).show();
                    break;
                case 401:
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity,"string", "username_already_exists"), Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity,"string", "program_error"), Toast.LENGTH_SHORT).show();
                    break;
                // Success hides the dialog before calling the listener, and passes the trimmed
                // username and password captured at submit time together with the uid from the
                // reply.
                case 400:
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity,"string", "successful_registration"), Toast.LENGTH_SHORT).show();
                    LanucherMonitor.getInstance().registrationTrack(mActivity,sdkUid,"Eyougame");
                    mDialog.dismiss();
                    onRegistListener.onRegistSuccessful(userNameTxt, passWrodTxt,sdkUid);
                    break;
                // Covers any code without its own case, such as 203 from an empty reply, by
                // showing the number itself.
                default:
                    Toast.makeText(mActivity, msg.what+"", Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        if (v.getId()==MResource.getIdByName(mActivity, "id","btn_registfast")){
            // ButtonUtil rejects a second tap on the same id that comes too soon, so a double tap
            // does not make two accounts.
            if(!ButtonUtil.isFastDoubleClick(v.getId())){
                // Each number falls in 10000 to 99999, because random gives a value in [0,1),
                // scaled to [1,10) and then multiplied by 10000. The two are joined, so 12345 and
                // 67890 give the ten-digit name "1234567890".
                int usernamenum1 = (int) ((Math.random() * 9 + 1) * 10000);
                int usernamenum2 = (int) ((Math.random() * 9 + 1) * 10000);
                // Always six digits, from 100000 to 999999; for example nextDouble 0.5 gives
                // (4.5+1)*100000 = 550000.
                int passwordenum = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);
                userNameEt.setText("" + usernamenum1 + usernamenum2);
                // Both password fields get the same value so the match check passes. Nothing is
                // sent yet: the user still has to tap register.
                passWordEt.setText("" + passwordenum);
                passWordConEt.setText("" + passwordenum);
                CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                builder.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button saves an image of the layouRes view, which holds the
                        // generated account, to the gallery before the prompt closes.
                        Bitmap resBit = TPGameUtil.getViewBitmap(layouRes);
                        TPGameUtil.saveImageToGallery(mActivity, resBit);
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }

        }else if (v.getId()==MResource.getIdByName(mActivity, "id","btn_regist")){
            if(ButtonUtil.isFastDoubleClick(v.getId())){
                return;
            }
            // The trimmed values are kept in fields because the handler passes them to the
            // listener after the reply arrives.
            userNameTxt = userNameEt.getText().toString().trim();
            passWrodTxt = passWordEt.getText().toString().trim();
            passWrodConTxt = passWordConEt.getText().toString().trim();
            if (TPGameUtil.isNullOrEmpty(userNameTxt) || TPGameUtil.isNullOrEmpty(passWrodTxt) || TPGameUtil.isNullOrEmpty(passWrodConTxt)) {
                Toast.makeText(mActivity, MResource.getIdByName(mActivity,"string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Only compared after the emptiness check, so both strings are non-empty here.
            if(!passWrodTxt.equals(passWrodConTxt)){
                Toast.makeText(mActivity, MResource.getIdByName(mActivity,"string", "two_password_does_not_match"), Toast.LENGTH_SHORT).show();
                return;
            }

            // Every path after this point closes the loading dialog: onError dismisses it, and
            // parseRegistJosn cancels it on every branch.
            loadingDialog.show();
            Map<String,String> params=new HashMap<String,String>();
            params.put("Username", userNameTxt);
            params.put("Password",passWrodTxt);
            // "Os" is always sent as the constant "1", and the client id and secret come from
            // initData.
            params.put("Os", "1");
            params.put("Client_id", GAME_ID);
            params.put("Client_secret",CLIENT_SECRET);
            TPHttpUtil.post(TPGameUtil.getInstance().REGURL, params, new TPCallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network failure only closes the loading dialog and shows a toast, leaving
                    // the form filled in so the user can try again.
                    loadingDialog.dismiss();
                    LogUtil.d("Regist error :"+e);
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity,"string", "network_error"), Toast.LENGTH_SHORT).show();

                }
                @Override
                public void onResponse(String response, int id) {
                    parseRegistJosn(response);
                }
            });


        }else if (v.getId()==MResource.getIdByName(mActivity, "id","btn_back")){
            // Back closes this dialog first, then asks the listener to show the login dialog
            // again.
            mDialog.dismiss();
            onRegistListener.notifyLoginDialogShow();
        }
    }
    /**
     * Carries the results back to the caller: onRegistSuccessful after the server confirms the
     * account, and notifyLoginDialogShow when the user goes back.
     */
    public  interface  OnRegistListener{
       public void onRegistSuccessful(String username,String password,String uid);
       public void  notifyLoginDialogShow();
    }
}
