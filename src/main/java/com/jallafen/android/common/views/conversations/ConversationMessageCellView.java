/*
 * Renders one message of a conversation as a list cell, filled from the "conversation", "message"
 * and "trainer" entries of the map given to setData. PowerInflater inflates the layout, injects
 * the @PIView fields and calls the @PIMethod setup methods. Each setData call then refreshes the
 * image, date, subject and body in turn. A null message yields a placeholder cell: the trainer's
 * picture, a waiting subject, an empty date and a will-respond body. Links in the body are
 * reported to the message delegate as "openUrl" rather than opened here.
 */
package com.jallafen.android.common.views.conversations;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;

/**
 * Displays a message
 */

public class ConversationMessageCellView extends ItemView {
    private static final String TAG = "ConversationMessageCellView";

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
    private Message message;
    private User trainer;

    /**
     * Both delegates go to ItemView; this class reaches them through postMessage.
     */
    public ConversationMessageCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_conversation_message_cell);
    }

    /**
     * The caret is hidden because a message cell is not a navigation row.
     */
    @PIMethod
    private void setupCaretImageView(ImageView caretImageView) {
        caretImageView.setVisibility(View.GONE);
    }

    /**
     * The movement method makes links in the HTML body clickable and routes each tapped URL to the
     * message delegate.
     */
    @PIMethod
    private void setupBodyTextView(TextView bodyTextView) {
        // Set up the movement method of the body text view
        BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.newInstance();
        movementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                // Tell the delegate to open the URL
                postMessage("openUrl", url);

                // Consume the event
                return true;
            }
        });
        bodyTextView.setMovementMethod(movementMethod);
    }

    @Override
    public void setData(Map data) {
        // The base class takes the map first; the fields are assigned next because every update
        // method below reads them.
        super.setData(data);

        this.conversation = (Conversation) data.get("conversation");
        this.message = (Message)data.get("message");
        this.trainer = (User)data.get("trainer");

        updateImageUi();
        updateDateUi();
        updateSubjectUi();
        updateBodyUi();
    }

    /**
     * Picks the sender's picture: the current user's when the message's sender ID equals the
     * current user's ID, otherwise the trainer's. With no message, the trainer's picture is shown,
     * so trainer must be non-null in that case.
     */
    private void updateImageUi() {
        String imageUrl;
        if (this.message == null) {
            imageUrl = this.trainer.getImageUrl();
        } else {
            Long senderId = this.message.getSenderId();
            User currentUser = User.currentUser();
            if (senderId.equals(currentUser.getUserId())) {
                // Us
                imageUrl = currentUser.getImageUrl();
            } else {
                // Trainer
                imageUrl = this.trainer.getImageUrl();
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

    /**
     * Labels the cell with the current user's nickname for their own messages and the trainer's
     * display name for all others.
     */
    private void updateSubjectUi() {
        String subject;
        if (this.message == null) {
            subject = getResources().getString(R.string.conversation_waiting_for_response);
        } else {
            Long senderId = this.message.getSenderId();
            User currentUser = User.currentUser();
            if (senderId.equals(currentUser.getUserId())) {
                // Us
                subject = currentUser.getNickname();
            } else {
                // Trainer
                subject = this.trainer.getDisplayName();
            }
        }
        this.subjectTextView.setText(subject);
    }

    private void updateDateUi() {
        String dateString;
        if (this.message == null) {
            dateString = "";
        } else {
            // Show the date of the message
            Long dateTime = this.message.getUpdatedAt().getMillis();
            Date date = new Date(dateTime);
            dateString = new SimpleDateFormat("MM/dd/yy").format(date);
        }
        this.dateTextView.setText(dateString);
    }

    /**
     * Builds an HTML string: the default text when there is no message, else the message body,
     * followed by one link line per attachment.
     */
    private void updateBodyUi() {
        String body;
        body = getResources().getString(R.string.conversation_will_respond);

        if (this.message != null) {
            body = this.message.getBody();
        }

        if (this.message != null && this.message.getAttachments().size() > 0)
        {
            // Join all the attachment URLs with new lines
            List<String> attachmentUrls = new ArrayList<>();

            for (Message.MessageAttachment attachment : this.message.getAttachments()) {
                String url = attachment.getUrl();
                String filename = attachment.getFilename();
                // Long filenames are shortened to their first 15 and last 15 characters around an
                // ellipsis, 31 characters in all; a 40-character name loses its middle 9
                // characters and gains the ellipsis.
                if (filename.length() > 31) {
                    filename = filename.substring(0, 15) + "…" + filename.substring(filename.length() - 15);
                }
                attachmentUrls.add("\uD83D\uDCCE <a href=\"" + url + "\">" + filename + "</a>");
            }

            // Two breaks separate the body from the attachments, and single breaks separate the
            // attachments from each other.
            body += "<br/><br/>" + StringUtils.join(attachmentUrls, "<br/>");
        }

        // API 24 and later take the mode flag; older versions only have the single-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.bodyTextView.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.bodyTextView.setText(Html.fromHtml(body));
        }
    }
}
