/*
 * Shows the message thread for one job and lets the artist post to it and receive new messages
 * live. callGetChat reads the job id and title from the intent and loads page 1 through getChat.
 * Older pages are fetched on demand by tapping imgExtraChat. addChat posts a typed message, while
 * a Firebase listener registered in messageListener pushes incoming ones into showNewMessage. All
 * paths share arrChatModel, which the adapter displays, and the curPage and totalPages counters.
 * onDestroy unregisters the static listener.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.ChatAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.fcm.MyFirebaseMessagingService;
import com.bribevan.artist.fcm.RealTimeMessageListener;
import com.bribevan.artist.model.ChatModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatWithCustomerActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView rvChat;
    MyDialog myDialog;
    /**
     * Index 0 is the newest message. The list object itself is handed to the adapter, so every
     * change here must be followed by an adapter notify call.
     */
    ArrayList<ChatModel> arrChatModel = new ArrayList<>();
    ChatAdapter chatAdapter;
    EditText etMessage;

    ImageView imgSent;
    String jobId;
    String appId;
    Dialog loadingDialog;
    Dialog noInternetDialog;
    LinearLayout llNoRecordFound;
    /**
     * Sender type sent with outgoing messages and stamped on locally added ones.
     */
    final String USER_TYPE = "1";
    /**
     * curPage is the last page requested, counted from 1. totalPages comes from the server's
     * "lastPage" and stays 0 until the first successful response.
     */
    int curPage = 1;
    int totalPages = 0;
    boolean isLoading = false;
    ImageView imgExtraChat;
    ProgressBar progressTop;
    ScrollView scrollMain;

    /**
     * Resets to page 1 on every call, so the retry link replays the first load from the start.
     */
    private void callGetChat() {
        Intent intent = getIntent();
        jobId = intent.getStringExtra("jobId");
        appId = intent.getStringExtra("appNo");
        SetUpToolbar.setToolbar(this, appId, true);
        curPage = 1;
        if (CheckNetwork.isConnected(getApplicationContext())) {
            loadingDialog = myDialog.showLoadingDialog();
            getChat(jobId, curPage);
        } else {
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }

    }

    /**
     * curPage is final so the callbacks see the page that was actually requested, even if the
     * field changes meanwhile. Page 1 uses the loading dialog and later pages use the top progress
     * bar; the callbacks undo whichever one was shown.
     */
    private void getChat(String jobId, final int curPage) {
        isLoading = true;
        if (curPage != 1) {
            progressTop.setVisibility(View.VISIBLE);
        }
        UserPrefData preferences = new UserPrefData(getApplicationContext());
        String token = preferences.getRegToken();
        String token_token = preferences.getApiToken();
        Log.d("jobId:", jobId);

        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/message")
                .addBodyParameter("token", token)
                .addBodyParameter("token_token", token_token)
                .addBodyParameter("job_id", jobId)
                .addBodyParameter("page", String.valueOf(curPage))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Captured before any rows are added, so the scroll below fires only
                            // when this response fills a list that was empty.
                            boolean isEmptyBefore = arrChatModel.isEmpty();

                            Log.d("chat res:", response.toString());
                            loadingDialog.dismiss();
                            isLoading = false;
                            if (curPage == 1) {
                                loadingDialog.dismiss();

                            } else {
                                progressTop.setVisibility(View.GONE);
                            }
                            if (response.getBoolean("status")) {
                                // Shows the "load more" control whenever there is more than one
                                // page and hides it once the last page arrives. For example, with
                                // lastPage = 3, pages 1 and 2 show it and page 3 hides it.
                                totalPages = response.getInt("lastPage");

                                if (totalPages > 1) {
                                    imgExtraChat.setVisibility(View.VISIBLE);
                                }

                                if (curPage == totalPages) {
                                    imgExtraChat.setVisibility(View.GONE);
                                }
                                rvChat.setVisibility(View.VISIBLE);


                                JSONArray arrJsonChat = response.getJSONArray("data");
                                // An empty page only shows the no-record view; the loop below then
                                // adds nothing.
                                if (arrJsonChat.length() == 0) {
                                    llNoRecordFound.setVisibility(View.VISIBLE);
                                    rvChat.setVisibility(View.GONE);
                                }

                                for (int i = 0; i < arrJsonChat.length(); i++) {
                                    ChatModel chatModel = new ChatModel();
                                    JSONObject jsonChat = arrJsonChat.getJSONObject(i);
                                    chatModel.chatId = jsonChat.getString("message_id");
                                    // Messages are sent Java-escaped by addChat, so they are
                                    // unescaped here to restore characters such as newlines and
                                    // quotes.
                                    String message = StringEscapeUtils.unescapeJava(jsonChat.getString("message_message"));
                                    chatModel.message = message;
                                    chatModel.userId = jsonChat.getString("user_id");
                                    chatModel.userName = jsonChat.getString("user_name");
                                    chatModel.dateTime = jsonChat.getString("message_created");
                                    chatModel.senderType = jsonChat.getString("message_sender_type");


                                    // Later pages are appended to the end. With the reversed
                                    // layout set in init, those rows appear above the ones already
                                    // shown.
                                    arrChatModel.add(chatModel);

                                }
                                chatAdapter.notifyDataSetChanged();
                                try {
                                    // scroll only after the first page has been loaded
                                    if (isEmptyBefore) {
                                        scrollMain.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollMain.fullScroll(View.FOCUS_DOWN);
                                            }
                                        }, 100);

                                    }
                                } catch (Exception e) {
                                }

                            } else {
                                TextView txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
                                txtNoRecord.setText("Sorry,No message found");
                                llNoRecordFound.setVisibility(View.VISIBLE);
                                rvChat.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed first page closes the loading dialog; a failed later page gives the
                    // "load more" control back to ask for it again.
                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(ChatWithCustomerActivity.this, "Some network error occurred", Toast.LENGTH_SHORT).show();
                        isLoading = false;
                        if (curPage == 1) {
                            loadingDialog.dismiss();
                        } else {
                            progressTop.setVisibility(View.GONE);
                            // Rolling curPage back means the next tap on the control asks for the
                            // same page again. For example, if page 3 fails, curPage returns to 2
                            // and the next tap increments it to 3.
                            ChatWithCustomerActivity.this.curPage = curPage - 1;
                            imgExtraChat.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * The listener is held statically by the messaging service. runOnUiThread posts the update to
     * the main thread, because showNewMessage changes views and the adapter.
     */
    private void messageListener() {
        MyFirebaseMessagingService.setRealTimeMessageListener(new RealTimeMessageListener() {
            @Override
            public void onNewMessageReceived(final ChatModel chatModel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("real time message", "in");
                            showNewMessage(chatModel);
                        } catch (Exception e) {
                            Log.d("firebase message", e.toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * Puts the message at index 0 by rebuilding the list in place rather than replacing it, since
     * the adapter was built on this same list instance. Index 0 sits at the bottom of the reversed
     * layout, which is where the newest message shows.
     */
    private void showNewMessage(ChatModel chatModel) {
        ArrayList<ChatModel> arrTemp = new ArrayList<>();
        arrTemp.add(chatModel);
        arrTemp.addAll(arrChatModel);
        arrChatModel.clear();
        arrChatModel.addAll(arrTemp);
        chatAdapter.notifyItemInserted(0);
        llNoRecordFound.setVisibility(View.GONE);
        rvChat.setVisibility(View.VISIBLE);
        try {
            // The 100 ms delay gives the new row time to be laid out before the ScrollView jumps
            // to its bottom.
            scrollMain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollMain.fullScroll(View.FOCUS_DOWN);
                }
            }, 100);
        }catch (Exception e){}

    }

    /**
     * Only after the server confirms is the message added locally, built from stored preferences
     * instead of the server's reply. On failure, nothing is added and the typed text stays in the
     * field.
     */
    public void addChat(final String message, final String jobId) {
        final Dialog loadingDialog = myDialog.showLoadingDialog();
        final UserPrefData pref = new UserPrefData(getApplicationContext());
        String fcmToken = pref.getRegToken();
        final String apiToken = pref.getApiToken();
        final String userId = pref.getUserId();
        final String type = USER_TYPE;

        // Formatted with the default locale. The replace chain below normalises dotted day-period
        // marks, so "p.m." becomes "Pm." then "PM", and "a.m." becomes "a.M" then "AM".
        final String myDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa").format(Calendar.getInstance().getTime());


        Log.d("job_id", jobId);
        Log.d("user_id", userId);
        Log.d("type", type);
        Log.d("message encoded:", StringEscapeUtils.escapeJava(message));
        Log.d("message date", myDate.replace("p.", "P").replace("m.", "M").replace("a.", "A"));
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/chat")
                .addBodyParameter("token", fcmToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("job_id", jobId)
                .addBodyParameter("user_id", userId)
                .addBodyParameter("type", type)
                .addBodyParameter("message", StringEscapeUtils.escapeJava(message))
                .addBodyParameter("message_created", myDate.replace("p.", "P").replace("m.", "M").replace("a.", "A"))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadingDialog.dismiss();
                            Log.d("add chat Response:", response.toString());
                            if (response.getBoolean("status")) {
                                llNoRecordFound.setVisibility(View.GONE);
                                rvChat.setVisibility(View.VISIBLE);

                                ChatModel chatModel = new ChatModel();
                                chatModel.userId = pref.getUserId();
                                chatModel.userName = pref.getUserData().name;
                                chatModel.senderType = USER_TYPE;
                                chatModel.message = message;
                                // Uses the same pattern and period normalisation as the timestamp
                                // that was sent, so local and fetched rows display in the same
                                // format.
                                chatModel.dateTime = getCurrentDateTime();

                                ArrayList<ChatModel> arrTemp = new ArrayList<>();
                                arrTemp.add(chatModel);
                                arrTemp.addAll(arrChatModel);
                                arrChatModel.clear();
                                arrChatModel.addAll(arrTemp);
                                chatAdapter.notifyItemInserted(0);
                                etMessage.setText("");

                                try {
                                    scrollMain.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollMain.fullScroll(View.FOCUS_DOWN);
                                        }
                                    }, 100);
                                }catch (Exception e){}


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(ChatWithCustomerActivity.this, "Some network error occurred", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();

                    }
                });

    }

    public String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time = " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa");

        String formattedDate = df.format(c.getTime()).replace("p.", "P").replace("m.", "M").replace("a.", "A");
        return formattedDate;
    }

    public void init() {
        progressTop = (ProgressBar) findViewById(R.id.progressTop);
        imgExtraChat = (ImageView) findViewById(R.id.imgExtraChat);
        scrollMain = (ScrollView) findViewById(R.id.scrollMain);
        llNoRecordFound = (LinearLayout) findViewById(R.id.llNoRecordFound);
        myDialog = new MyDialog(this);
        rvChat = (RecyclerView) findViewById(R.id.rvChat);
        // Reverse layout with stack-from-end puts list index 0 at the bottom. Newest-first
        // ordering in arrChatModel therefore reads top to bottom as oldest to newest.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        rvChat.setLayoutManager(linearLayoutManager);
        etMessage = (EditText) findViewById(R.id.etMessage);
        imgSent = (ImageView) findViewById(R.id.imgSent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSent:
                String message = etMessage.getText().toString();
                if (message.isEmpty()) {
                    Toast.makeText(this, "please type your comment first", Toast.LENGTH_SHORT).show();
                } else if (CheckNetwork.isConnected(getApplicationContext())) {
                    addChat(message, jobId);
                    Log.d("message encoded:", StringEscapeUtils.escapeJava(message));
                } else {
                    // This retry resends the message through imgSent, so it uses its own dialog
                    // instead of the noInternetDialog field that the txtRetry case reloads from.
                    MyDialog myDialog = new MyDialog(this);
                    final Dialog dialog = myDialog.getNoInternetDialog();
                    TextView txtRetry = (TextView) dialog.findViewById(R.id.txtRetry);
                    txtRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            imgSent.performClick();
                        }
                    });
                }

                break;
            case R.id.txtRetry:
                noInternetDialog.dismiss();
                callGetChat();
                break;

            case R.id.imgExtraChat:
                // The guard stops requests past the last known page. The control is hidden in both
                // cases, and the response or error handler in getChat decides whether it comes
                // back.
                if (curPage < totalPages) {
                    curPage++;
                    getChat(jobId, curPage);
                }
                imgExtraChat.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatwith_customer);
        init();
        setupChatRV();
        setListener();
        // The adapter must be set before callGetChat, because the network callbacks notify it.
        callGetChat();
        messageListener();
    }

    @Override
    protected void onDestroy() {
        // Clears the static listener so messages arriving after this screen closes are not
        // delivered to it.
        MyFirebaseMessagingService.setRealTimeMessageListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setListener() {
        imgExtraChat.setOnClickListener(this);
        imgSent.setOnClickListener(this);
    }

    public void setupChatRV() {
        chatAdapter = new ChatAdapter(this, arrChatModel);
        rvChat.setAdapter(chatAdapter);
    }
}
