/*
 * Lets the user type feedback of up to 140 characters and send it to the server. A TextWatcher
 * copies the text into mContent, shows or hides the clear button, cuts anything past 140
 * characters and shows how many remain. The send button in the title bar checks mContent and calls
 * sendFeedback, which builds a JSON body and posts it through the activity's Volley request queue.
 * A progress dialog stays up until a reply or error arrives, and the activity finishes only on a
 * confirmed success.
 */
package com.dortetix.read.ui.usercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortetix.read.protocol.JsonObjectPostRequest;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity {

    private EditText mEditText;
    private TextView mNumTextView;

    /**
     * Holds the last text reported by onTextChanged; it stays null until the user first types,
     * which the send check relies on.
     */
    private CharSequence mContent;
    private ImageButton m_img_clear;

    /**
     * Created on demand by startProgress and dropped again by stopProgress.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_feedback);
        initView();
    }

    private void initView() {
        LinearLayout ib_back = (LinearLayout) findViewById(R.id.boe_back_bt);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout ib_right = (LinearLayout) findViewById(R.id.title_right_tv);
        ib_right.setVisibility(View.VISIBLE);
        TextView tv_right = (TextView) findViewById(R.id.main_top_right);
        tv_right.setText("发送");
        ib_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A null value means nothing was ever typed; a length of 0 means the text was
                // cleared.
                if (mContent == null || mContent.length() == 0) {
                    Toast.makeText(FeedbackActivity.this, "请填写您的意见！",
                                   Toast.LENGTH_SHORT).show();
                    return;
                }
                // The contact field is always sent as an empty string.
                sendFeedback(mContent.toString(), "");
            }

        });
        TextView title = (TextView) findViewById(R.id.top_title_tv);
        title.setText("意见反馈");

        mNumTextView = (TextView) findViewById(R.id.tv_num);

        m_img_clear = (ImageButton) findViewById(R.id.img_clearButton);
        m_img_clear.setVisibility(View.GONE);
        m_img_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher, which hides this button and resets the
                // counter to 140.
                mEditText.setText("");

            }
        });

        mEditText = (EditText) findViewById(R.id.et_suggest);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // onTextChanged runs before afterTextChanged, so mContent already holds the
                // current text when afterTextChanged reads it.
                mContent = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    m_img_clear.setVisibility(View.VISIBLE);

                } else {
                    m_img_clear.setVisibility(View.GONE);
                }
                // Example: pasting that makes the text 150 characters keeps the first 140, puts
                // the cursor after them and shows 0. The setText call re-enters this watcher with
                // the shortened text, which then passes the check. At 100 characters the counter
                // shows 40.
                int max = 140;
                if (mContent.length() > max) {
                    mEditText.setText(mContent.subSequence(0, 140));
                    mEditText.setSelection(140);
                }
                mNumTextView.setText((max - mContent.length()) + "");

            }
        });

        showInputMethod();
    }

    private void showInputMethod() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // The 200 ms delay lets the view be laid out and focused before the keyboard is requested;
        // cancel stops the Timer's thread after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                    (InputMethodManager) mEditText.getContext()
                                                  .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
                timer.cancel();
            }
        },
                       200);
    }

    private void sendFeedback(String _content, String _contact) {

        // The request URL is the "apiindex" base joined to the "advise" path by plain
        // concatenation; the path on its own also goes to getParamMap.
        String indexUrl = AppData.getConfig().getUrl("apiindex");

        String path = AppData.getConfig().getUrl("advise");

        DebugLog.e("path:", "==" + path);
        JSONObject object = new JSONObject();
        try {
            object.put("content", _content);
            object.put("contact", _contact);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String parmaString = object.toString();
        DebugLog.e("parmaString参数", parmaString);
        // org.json's toString writes "/" as "\/"; this replace restores plain slashes, so "a/b" in
        // the content is sent as "a/b".
        parmaString = parmaString.replace("\\/", "/");
        DebugLog.e("parmaString参数", parmaString);

        Map<String, String> map =
            UpdataNetUtil.getParamMap(path, parmaString, false);

        String url = indexUrl + path;
        DebugLog.e("url：", url);

        // The dialog goes up before the request is queued. Each outcome below (success, rejection,
        // JSON error or network error) calls stopProgress.
        startProgress();
        getRequestQueue().add(
                                new JsonObjectPostRequest(
                                                url, new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(
                                                                    JSONObject response) {

                                                        DebugLog.e("意见反馈结果：",
                                                                   response.toString());

                                                        try {
                                                            String status =
                                                                    response.getString("ServerNo");

                                                            // Success needs both a ServerNo of "SN000" and a
                                                            // non-empty ResultData; only then is the screen
                                                            // closed.
                                                            if ("SN000".equals(status)) {
                                                                String result =
                                                                                response.getString("ResultData");

                                                                if (!TextUtils.isEmpty(result)) {
                                                                    showToast("提交成功", Toast.LENGTH_SHORT);
                                                                    finish();
                                                                } else {
                                                                    showToast("提交失败", Toast.LENGTH_SHORT);

                                                                }
                                                            } else {
                                                                showToast("提交失败", Toast.LENGTH_SHORT);

                                                            }
                                                            stopProgress();

                                                        }
                                                        catch (JSONException e) {
                                                            // A reply missing ServerNo, or missing ResultData
                                                            // after SN000, ends here.
                                                            showToast("提交失败", Toast.LENGTH_SHORT);

                                                            stopProgress();
                                                        }

                                                    }

                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(
                                                                    VolleyError error) {

                                                        // Network errors and HTTP error statuses reported by
                                                        // Volley end the same way as a rejected submission.
                                                        showToast("提交失败", Toast.LENGTH_SHORT);
                                                        stopProgress();

                                                    }
                                                },
                                                map));

    }

    private void startProgress() {

        // An existing dialog is reused; after stopProgress has cleared it, a new one is built.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.show();
    }

    private void stopProgress() {
        // The null check means a second call does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }

}
