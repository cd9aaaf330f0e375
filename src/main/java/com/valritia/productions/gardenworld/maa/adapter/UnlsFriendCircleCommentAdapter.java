/*
 * Shows a post's comment thread, one button per comment, and lets the user reply to a comment.
 * getView builds each row's text as a SpannableStringBuilder that colours the names. A tap on a
 * row's button opens the activity's shared input bar. ListViewButtonOnClickListener is bound to
 * the reply, send and cancel buttons and chooses its branch by view id. Sending puts the new reply
 * into the list at once and then posts it to the server with requestComment. A failed post removes
 * that reply from the list again.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maa.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UnlsFriendCircleCommentAdapter extends BaseAdapter {

    /**
     * Backs getCount and getView, and is changed in place by the send branch and by the failure
     * callback, so it must be non-null and changeable.
     */
    private List<FriendCircleCommentEntity> commontes;
    private Context context;
    private LayoutInflater layoutInflater;
    private int resource = R.layout.list_item_friendcircle_comment;
    private BaseActivity activity;
    private FriendCircleEntity friendCircleEntity;
    private String userNickname;
    /**
     * Session value sent as the s_id request parameter.
     */
    private String sessionId;//登陆标识
    /**
     * Current user's account id, compared with each comment's sender and stored as the sender of
     * new replies.
     */
    private String accid;

    public UnlsFriendCircleCommentAdapter(Context context,
                                          BaseActivity activity, List<FriendCircleCommentEntity> commontes,
                                          FriendCircleEntity friendCircleEntity, String userNickname,
                                          String sessionId, String accid) {
        this.commontes = commontes;
        this.context = context;
        this.activity = activity;
        this.friendCircleEntity = friendCircleEntity;
        this.userNickname = userNickname;
        this.sessionId = sessionId;
        this.accid = accid;
    }

    @Override
    public int getCount() {
        // Counts the caller's own list, so items added or removed here show up after
        // notifyDataSetChanged.
        return commontes.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        layoutInflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, null);
            holder.btnComment = (Button) convertView.findViewById(R.id.btnComment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // ":cl1.87*&%" marks the span boundaries and is removed afterwards
        if (commontes.get(position).getType().equals("2")) {
            // Type "2" is a reply to someone. The text is sender, "回复", marker, receiver, ":",
            // marker, content, with the markers keeping span positions findable in the raw string.
            String commentText = new StringBuilder(String.valueOf(commontes.get(position).getSendername())).append("回复").append(":cl1.87*&%")
                    .append(commontes.get(position).getReceivername()).append(":").append(":cl1.87*&%").append(commontes.get(position).getContext()).toString();
            SpannableStringBuilder ss = new SpannableStringBuilder(commentText);
            // The end index is the first marker's index minus the two characters of "回复", so only
            // the sender name is coloured. For sender "Tom", "Tom回复" fills positions 0..5, the
            // marker starts at 5, and the span covers 0..3.
            ss.setSpan(new ForegroundColorSpan(0xff104e8b), 0, commentText.indexOf(":cl1.87*&%") - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colours from the first marker up to the second marker, which is the receiver name
            // plus ":". Continuing the example with receiver "Ann", the span covers 5..19.
            ss.setSpan(new ForegroundColorSpan(0xff104e8b), commentText.indexOf(":cl1.87*&%"), commentText.lastIndexOf(":cl1.87*&%"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The spans are set before the markers are removed because replace shifts them.
            // Removing the first marker moves the receiver span to 5..9, which is "Ann:".
            ss = ss.replace(ss.toString().indexOf(":cl1.87*&%"), ss.toString().indexOf(":cl1.87*&%") + ":cl1.87*&%".length(), "");
            // indexOf again finds the first remaining marker, which is now the second one. The
            // final text is "Tom回复Ann:hi".
            ss = ss.replace(ss.toString().indexOf(":cl1.87*&%"), ss.toString().indexOf(":cl1.87*&%") + ":cl1.87*&%".length(), "");
            holder.btnComment.setText(ss);
        } else {
            String commentText = new StringBuilder(String.valueOf(commontes.get(position).getSendername())).append(":").append(":cl1.87*&%")
                    .append(commontes.get(position).getContext()).toString();
            SpannableStringBuilder ss = new SpannableStringBuilder(commentText);
            // A plain comment colours the sender plus ":" (0..4 for "Tom:"), and then its single
            // marker is removed.
            ss.setSpan(new ForegroundColorSpan(0xff104e8b), 0, commentText.indexOf(":cl1.87*&%"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss = ss.replace(ss.toString().indexOf(":cl1.87*&%"), ss.toString().indexOf(":cl1.87*&%") + ":cl1.87*&%".length(), "");
            holder.btnComment.setText(ss);
        }

        // Both branches set both colours, because a recycled row would otherwise keep the colour
        // of the comment it showed before.
        if (commontes.get(position).getIndex() == 1) {
            holder.btnComment.setBackgroundColor(context.getResources().getColor(R.color.gainsboro));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.gainsboro));
        } else {
            holder.btnComment.setBackgroundColor(context.getResources().getColor(R.color.white));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // A new listener is made on each bind, so it holds this row's current position and
        // comment.
        holder.btnComment.setOnClickListener(new ListViewButtonOnClickListener(position, convertView));
        return convertView;
    }

    class ListViewButtonOnClickListener implements View.OnClickListener {

        private final int position;
        private View currentView;
        /**
         * Taken from the list when the listener is built, so it is the comment that was at this
         * position at bind time.
         */
        private FriendCircleCommentEntity item;

        public ListViewButtonOnClickListener(int position, View currentView) {
            this.position = position;
            this.currentView = currentView;
            this.item = commontes.get(position);
        }

        @Override
        public void onClick(View v) {
            // The same class serves the row button, the send button and the cancel button, so the
            // branch is chosen by the id of the clicked view.
            switch (v.getId()) {
                case R.id.btnComment:
                    // The user cannot reply to their own comment. A comment with an empty id is
                    // refused too; replies added by the send branch never get an id set.
                    if (item.getSender().equals(accid))
                        CommonTools.showShortToast(context, "不能回复自己的评论！");
                    else if (StringUtils.isEmpty(item.getId()))
                        CommonTools.showShortToast(context, "请下拉刷新后在进行操作");
                    else {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard state, so here it opens the keyboard
                        // when it is hidden.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        String nikename = item.getSendername();
                        ((EditText) activity.findViewById(R.id.etComment)).setHint("回复" + nikename);
                        activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.etComment).setFocusable(true);
                        activity.findViewById(R.id.etComment).setFocusableInTouchMode(true);
                        activity.findViewById(R.id.etComment).requestFocus();
                        activity.findViewById(R.id.etComment).findFocus();
                        // Send and cancel are rebound on each row tap with this row's position, so
                        // the most recently tapped comment is the one replied to.
                        activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
                        activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
                    }
                    break;
                case R.id.btnSendComment:
                    final String commentString = ((EditText) activity.findViewById(R.id.etComment)).getEditableText()
                            .toString();
                    if (StringUtils.isEmpty(commentString.trim()))
                        CommonTools.showShortToast(context, "请输入内容");
                    else {
                        FriendCircleCommentEntity newComment = new FriendCircleCommentEntity();
                        newComment.setContext(commentString);
                        newComment.setExchangeid(friendCircleEntity.getExchangeId());
                        // The sender type is fixed at 0, and the sender name is the nickname plus
                        // the current child's name with "的家长)".
                        newComment.setSendertype(0);
                        newComment.setSender(accid);
                        newComment.setSendername(new StringBuilder(String.valueOf(userNickname)).append("(")
                                .append(BaseApplication.getCurrentChild().getName()).append("的家长)").toString());
                        // The parent id comes from the row at this position and the receiver from
                        // the captured item. Both refer to the comment that was tapped.
                        newComment.setParentid(commontes.get(position).getId());
                        newComment.setType("2");
                        newComment.setReceiver(item.getSender());
                        newComment.setReceivername(item.getSendername());

                        // Puts the reply just under the comment it answers and shows it before the
                        // server replies. This is the entry the failure callback looks for.
                        commontes.add(position + 1, newComment);
                        notifyDataSetChanged();

                        ((EditText) activity.findViewById(R.id.etComment)).setText("");
                        activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // A second toggle closes the keyboard that the row tap opened.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // 给服务器
                        requestComment(commentString, friendCircleEntity.getExchangeId(), newComment.getReceivername(),
                                newComment.getReceiver(), newComment.getParentid());
                    }
                    break;
                case R.id.btnCancle:
                    ((EditText) activity.findViewById(R.id.etComment)).setText("");
                    activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Cancel hides the keyboard outright rather than toggling it, and leaves the
                    // list unchanged.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    break;
            }
        }
    }

    public static class ViewHolder {
        Button btnComment;
    }

    // 回复评论
    public void requestComment(final String askContent, String exchangeId, String receivername, String receiver,
                               final String parentId) {
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("child_name", BaseApplication.getCurrentChild().getName());
        params.add("content", askContent);
        params.add("exchangeId", exchangeId);
        params.add("receivername", receivername);
        params.add("receiver", receiver);
        params.add("parentId", parentId);
        params.add("gc_id", BaseApplication.getCurrentChild().getGcId());
        params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(
                activity, new LoadDatahandler() {

            // Nothing happens on success, so the inserted reply stays in the list without an id.
            @Override
            public void onSuccess(PssGenericResponse response) {
            }

            @Override
            public void onFailure(String statusCode, String content) {
                // Scans from the end for a reply with no id and the same content and parent id.
                // Only the last match is removed, so if the same text was sent twice, one copy
                // stays.
                for (int i = commontes.size() - 1; i >= 0; i--) {
                    FriendCircleCommentEntity c = commontes.get(i);
                    // String.valueOf on both sides turns null into "null", so a null value still
                    // compares without an exception.
                    if (StringUtils.isEmpty(c.getId()) && String.valueOf(askContent).equals(String.valueOf(c.getContext()))
                            && String.valueOf(parentId).equals(String.valueOf(c.getParentid()))) {
                        commontes.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
                CommonTools.showShortToast(context, "回复失败，请重试");
            }

        }, false);

        // The post is asynchronous. The list changes above have already happened, and only
        // onFailure undoes them.
        HttpClientUtil.asyncPost("http://www.circle-server.example:8091/rest/circle/create/exchangecomment2", params, responseHandler);
    }

}
