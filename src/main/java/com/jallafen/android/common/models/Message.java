package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.requests.RequestHelper;
import com.jallafen.android.common.responses.AppRequestCallback;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * This class represents a message between a sender and a receiver
 *
 * A message contains a subject, a body and its attachments.
 */
public class Message implements Serializable {
	protected Long messageId = 0L;
	protected Long senderId = 0L;
	protected Long receiverId = 0L;
	protected String subject = "";
	protected String body = "";
	protected DateTime createdAt = new DateTime(0L);
	protected DateTime updatedAt = new DateTime(0L);
	protected List<MessageAttachment> attachments = new ArrayList<>();

	/**
	 * Creates a message for a given JSONObject
	 *
	 * The data be equal to a message response of the API
	 *
	 * @param jsonMessage as a JSONObject of a message
	 */
	public Message(JSONObject jsonMessage){
		if(jsonMessage.getLong("id") != null){
			this.messageId = jsonMessage.getLong("id");
		}
		if(jsonMessage.getLong("sender_id") != null){
			this.senderId = jsonMessage.getLong("sender_id");
		}
		if(jsonMessage.getLong("receiver_id") != null){
			this.receiverId = jsonMessage.getLong("receiver_id");
		}
		if(jsonMessage.getString("subject") != null){
			this.subject = jsonMessage.getString("subject");
		}
		if(jsonMessage.getString("body") != null){
			this.body = jsonMessage.getString("body");
		}

		{
			// Seconds from the API are scaled by 1000 to milliseconds; a missing value leaves the
			// epoch default.
			if(jsonMessage.getLong("created_at") != null){
				Long time = jsonMessage.getLong("created_at");
				if(time != null){
					this.createdAt = new DateTime(time * 1000);
				}
			}
		}
		{
			if(jsonMessage.getLong("updated_at") != null){
				Long time = jsonMessage.getLong("updated_at");
				if(time != null){
					this.updatedAt = new DateTime(time * 1000);
				}
			}
		}
		// Any non-null attachments value replaces the default list and is read as an array of
		// objects.
		if(jsonMessage.get("attachments") != null){
			this.attachments = new ArrayList<>();
			JSONArray jsonArray = jsonMessage.getJSONArray("attachments");
			for(int i = 0; i < jsonArray.size(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				this.attachments.add(new MessageAttachment(jsonObject));
			}
		}
	}

	public Long getMessageId(){
		return this.messageId;
	}

	public Long getSenderId(){
		return this.senderId;
	}
	public Long getReceiverId(){
		return this.receiverId;
	}
	public String getSubject(){
		return this.subject;
	}
	public String getBody(){
		return this.body;
	}
	public DateTime getCreatedAt(){
		return this.createdAt;
	}
	public DateTime getUpdatedAt(){
		return this.updatedAt;
	}
	public List<MessageAttachment> getAttachments(){
		return this.attachments;
	}


	/**
	 * Creates a message for the given Conversation
	 *
	 * @param conversationId to send the message into
	 * @param messageBody to send
	 * @param cb related callback
	 */
	public static void createMessage(final Long conversationId,
											   final String messageBody,
											   final Api.ApiCallback<Conversation,String> cb){
		// onBegan is called before the request is built, so a caller sees it even if the request
		// fails later.
		if (cb != null) cb.onBegan();

		final Api.ApiCallback<Conversation, String> callback = cb;

		JSONObject messageParams = new JSONObject();
		messageParams.put("message", messageBody);

		String body = JSON.toJSONString(messageParams);

		// The request is sent to the conversation path with "/reply_to" appended, and a successful
		// reply is parsed as a Conversation, not a Message.
		AppRequest.execute(RequestHelper.CONVERSATION_MESSAGES_CREATE.setBody(body), true, new AppRequestCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonResponse) {
				process(null, jsonResponse);
			}

			@Override
			public void onFailure(Throwable throwable, String response) {
				process(response, null);
			}

			@Override
			public void onAuthFailure(Throwable throwable, String response) {
				process(response, null);
			}

			private void process(String error, JSONObject jsonResponse) {
				// Failure and auth failure both arrive with a null response; an empty or missing
				// error text becomes "Unknown error".
				if (jsonResponse == null) {
					String errorMessage = "Unknown error";
					if (error != null && error.length() > 0) errorMessage = error;

					if (callback != null) callback.onResolved(errorMessage, null);
					return;
				}

				if (callback == null) return;
				callback.onResolved(null, new Conversation(jsonResponse));
			}
		}, conversationId + "/reply_to");
	}

	/**
	 * This class represents a Message Attachment
	 *
	 * A message attachment holds the url and filename
	 * of an attachment of a message
	 */
	public class MessageAttachment implements Serializable {
		protected String url = "";
		protected String filename = "";

		/**
		 * Creates a MessageAttachment with the given JSONObject
		 *
		 * The data be equal to a message attachment of the API
		 *
		 * @param jsonMessageAttachment of a valid message attachment
		 */
		public MessageAttachment(JSONObject jsonMessageAttachment){
			if(jsonMessageAttachment.getString("url") != null){
				this.url = jsonMessageAttachment.getString("url");
			}
			if(jsonMessageAttachment.getString("filename") != null){
				this.filename = jsonMessageAttachment.getString("filename");
			}
		}

		public String getUrl(){
			return this.url;
		}
		public String getFilename(){
			return this.filename;
		}
	}
}
