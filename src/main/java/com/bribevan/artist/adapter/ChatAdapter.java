/*
 * Shows chat messages, drawing each in either the signed-in user's bubble or the other party's
 * bubble, and adds a date header after comparing each message with the one that follows it. The
 * timestamp is expected as text with the date before the first space and the meridiem after the
 * last space. The header and the time labels are cut from that text by position rather than
 * parsed. The current user's id is read once from UserPrefData when the adapter is built.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.model.ChatModel;
import com.bribevan.artist.utils.UserPrefData;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder>{

    Activity activity;
    ArrayList<ChatModel> arrChatModel;
    /**
     * A message counts as the current user's own only when its senderType equals USER_TYPE and its
     * userId equals the stored id.
     */
    public String lastDate = "",USER_TYPE ="1";
    String userId;

    public ChatAdapter(Activity activity, ArrayList<ChatModel> arrChatModel) {
        this.activity = activity;
        this.arrChatModel = arrChatModel;
        UserPrefData userPrefData = new UserPrefData(activity);
        // Read once here, so a different signed-in user needs a new adapter before rows change
        // sides.
        this.userId = userPrefData.getUserId();
    }

    @Override
    public int getItemCount() {
        return arrChatModel.size();
    }

    /**
     * The pattern gives e.g. "05-Mar-2020 03:04:05 PM". The server's date string is parsed with the
     * same pattern and formatted again.
     */
    public String changeDateFormat(String serverDateTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa");
        // Parsing and then formatting with one pattern normalises the text; input that does not
        // match the pattern throws ParseException to the caller.
        String showMessageDateTimeFormat = sdf.format(sdf.parse(serverDateTime));
        Log.d("chat fromat date:", showMessageDateTimeFormat);
        return showMessageDateTimeFormat;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Log.d("pos:",""+position);
        ChatModel chatModel = arrChatModel.get(position);

        Log.d("chat date:",chatModel.dateTime);

        // lastIndexOf(" ") keeps the leading space, so a time part such as "03:04:05 PM" gives "
        // PM"; the value is only logged.
        String meridiem = chatModel.dateTime.substring(chatModel.dateTime.lastIndexOf(" "));
        Log.d("meridiem:",meridiem);

        // Everything before the first space is the day, which is compared as plain text with the
        // next message's day.
        String date = chatModel.dateTime.substring(0,chatModel.dateTime.indexOf(" "));

        // The date header is shown when the next message is from another day, and on the last item
        if(position != arrChatModel.size()-1) {
            String nextDate = arrChatModel.get(position + 1).dateTime.substring(0, chatModel.dateTime.indexOf(" "));

            if (date.equals(nextDate)) {
                holder.llDate.setVisibility(View.GONE);
            } else {
                holder.llDate.setVisibility(View.VISIBLE);
                holder.txtDate.setText(date);
            }
        }else {
            holder.llDate.setVisibility(View.VISIBLE);
            holder.txtDate.setText(date);
        }
		
        // Both branches set the visibility of both bubbles, so a recycled row never also shows the
        // previous message's side.
        if (userId.equals(chatModel.userId) &&
                USER_TYPE.equals(chatModel.senderType)) {
            holder.llMine.setVisibility(View.VISIBLE);
            holder.txtMyName.setText(chatModel.userName);
            holder.txtMyMessage.setText(chatModel.message);

            // Takes the text from the first space up to the last colon, dropping the seconds, then
            // appends the meridiem with its leading space: a time part "03:04:05 PM" becomes "
            // 03:04 PM".
            holder.txtMyTime.setText(chatModel.dateTime.substring(chatModel.dateTime.indexOf(" "), chatModel.dateTime.lastIndexOf(":")) + chatModel.dateTime.substring(chatModel.dateTime.lastIndexOf(" ")));

            holder.llOther.setVisibility(View.GONE);
        } else {
            holder.llOther.setVisibility(View.VISIBLE);
            holder.txtName.setText(chatModel.userName);
            holder.txtMessage.setText(chatModel.message);

            holder.txtTime.setText(chatModel.dateTime.substring(chatModel.dateTime.indexOf(" "), chatModel.dateTime.lastIndexOf(":")) + chatModel.dateTime.substring(chatModel.dateTime.lastIndexOf(" ")));

            holder.llMine.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_chat,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtName, txtMyName, txtDate,txtTime,txtMyTime;
        EmojiconTextView txtMessage, txtMyMessage;
        LinearLayout llOther, llMine, llDate;

        public ViewHolder(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtMessage = (EmojiconTextView) itemView.findViewById(R.id.txtMessage);

            txtMyName = (TextView) itemView.findViewById(R.id.txtMyName);
            txtMyMessage = (EmojiconTextView) itemView.findViewById(R.id.txtMyMessage);

            llOther = (LinearLayout) itemView.findViewById(R.id.llOther);
            llMine = (LinearLayout) itemView.findViewById(R.id.llMine);
            llDate = (LinearLayout) itemView.findViewById(R.id.llDate);

            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtMyTime = (TextView) itemView.findViewById(R.id.txtMyTime);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
        }
    }

}
