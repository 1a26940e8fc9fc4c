/*
 * Renders one conversation as a row in a conversation list, filled from the "conversation" and
 * "trainer" entries of the map passed to setData. PowerInflater binds the views and runs the
 * @PIMethod setup methods once; setData then refreshes the image, date, subject and body. A single
 * message counts as still waiting for a reply, so the subject and body show placeholder text until
 * a second message exists. Taps on the item button and the delete view are reported to the
 * selection delegate as "view" or "delete" actions carrying the conversation ID as a string.
 */
package com.jallafen.android.common.views.conversations;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Conversation;
import com.jallafen.android.common.models.Message;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Displays a conversation
 */

public class ConversationsConversationCellView extends ItemView {
    private static final String TAG = "QuestionsQuestionCellView";

    @PIView
    private AsyncImageView mainImageView;

    @PIView
    private TextView subjectTextView;

    @PIView
    private TextView dateTextView;

    @PIView
    private TextView bodyTextView;

    @PIView
    private ImageView caretImageView;

    private Conversation conversation;
    private User trainer;

    public ConversationsConversationCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_conversations_conversation_cell);
    }

    /**
     * The body is limited to three lines, with an ellipsis at the end of any longer text.
     */
    @PIMethod
    private void setupBodyTextView(TextView bodyTextView) {
        bodyTextView.setMaxLines(3);
        bodyTextView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @PIMethod
    private void setupCaretImageView(ImageView caretImageView) {
        // Tints the caret with the accessory color.
        caretImageView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupItemButtonView(Button itemButtonView) {
        itemButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-string concatenation turns the numeric ID into the string the delegate
                // expects.
                notifySelectionDelegate("view", "conversation", "" + conversation.getConversationId());
            }
        });
    }

    @PIMethod
    private void onClickDeleteView() {
        notifySelectionDelegate("delete", "conversation", "" + conversation.getConversationId());
    }

    /**
     * Returns the conversation from the last setData call, or null before the first one.
     */
    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public void setData(Map data) {
        super.setData(data);

        this.conversation = (Conversation)data.get("conversation");
        this.trainer = (User)data.get("trainer");

        updateImageUI();
        updateDateUI();
        updateSubjectUI();
        updateBodyUI();
    }

    /**
     * Skipped entirely when the conversation or trainer is missing. Otherwise it shows the
     * trainer's picture, unless the newest message was sent by the current user.
     */
    private void updateImageUI() {
        if (this.conversation != null && this.trainer != null) {
            String imageUrl = this.trainer.getImageUrl();
            List<Message> messages = this.conversation.getMessages();
            if (messages != null && messages.size() > 0) {
                Message lastMessage = messages.get(messages.size() - 1);
                Long senderId = lastMessage.getSenderId();
                User currentUser = User.currentUser();
                if (senderId.equals(currentUser.getUserId())) {
                    // Us
                    imageUrl = currentUser.getImageUrl();
                }
            }

            this.mainImageView.setImage(imageUrl);

            // Set the resize rect
            int imageWidth = (int)getResources().getDimension(R.dimen.ex_item_image_width);
            int imageHeight = imageWidth;
            this.mainImageView.resize(imageWidth, imageHeight)
                    .setError(R.drawable.profile_image_placeholder)
                    .load();
        }
    }

    /**
     * Assumes conversation is non-null, since getMessages is called without a check. With zero or
     * one message the waiting string is shown; from two messages on, the conversation subject is
     * shown.
     */
    private void updateSubjectUI() {
        String subject;
        List<Message> messages = this.conversation.getMessages();
        if (messages != null && messages.size() > 1) {
            subject = this.conversation.getSubject();
        } else {
            subject = getResources().getString(R.string.conversation_waiting_for_response);
        }

        this.subjectTextView.setText(subject);
    }

    /**
     * Uses the newest message's update time when there are messages and the conversation's own
     * update time when there are none, both formatted as two-digit month, day and year.
     */
    private void updateDateUI() {
        List<Message> messages = this.conversation.getMessages();
        if (messages != null && messages.size() > 0) {
            // Show the date of the latest message
            Message lastMessage = messages.get(messages.size() - 1);
            Long dateTime = lastMessage.getUpdatedAt().getMillis();
            Date date = new Date(dateTime);
            String dateString = new SimpleDateFormat("MM/dd/yy").format(date);
            this.dateTextView.setText(dateString);
        } else {
            Long dateTime = this.conversation.getUpdatedAt().getMillis();
            Date date = new Date(dateTime);
            String dateString = new SimpleDateFormat("MM/dd/yy").format(date);
            this.dateTextView.setText(dateString);
        }
    }

    /**
     * With at least two messages, shows the newest message's body; otherwise shows the subject,
     * which then stands in as the opening text.
     */
    private void updateBodyUI() {
        List<Message> messages = this.conversation.getMessages();

        String body;
        if (messages != null && messages.size() > 1) {
            body = messages.get(messages.size() - 1).getBody();
        } else {
            body = this.conversation.getSubject();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // toString drops the markup, so "<b>Hi</b>" shows as plain "Hi" and the row shows no
            // links or styling.
            this.bodyTextView.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT).toString());
        } else {
            this.bodyTextView.setText(Html.fromHtml(body).toString());
        }
    }
}
