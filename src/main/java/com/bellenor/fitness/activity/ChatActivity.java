/*
 * Shows one chat conversation and sends plain text in it. The peer's user name arrives in the
 * "userId" extra and also serves as the title. The conversation object from the chat SDK is the
 * adapter's only data source: the adapter asks it for its message list on every call instead of
 * keeping its own copy, so refreshing after a send redraws from the conversation's current
 * messages.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.bellenor.fitness.R;

/**
 * 聊天页面: the conversation with the user given by the "userId" extra (a coach's chat user name),
 * and sending text to that user.
 */
public class ChatActivity extends BaseActivity {
	private ListView mListView;
	private EditText mEtSendMessage;
	private String mToChatUsername;
	private EMConversation mConversation;
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mToChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.tv_title)).setText(mToChatUsername);
		mListView = (ListView) findViewById(R.id.list);
		mEtSendMessage = (EditText) findViewById(R.id.et_sendmessage);
		Button btnSend = (Button) findViewById(R.id.btn_send);

		mConversation = EMChatManager.getInstance().getConversation(mToChatUsername);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		// Scrolls to the last, newest row. With no messages the index passed is -1.
		mListView.setSelection(mAdapter.getCount() - 1);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(mEtSendMessage.getText().toString());
			}
		});
	}

	/**
	 * Only null or zero-length input is ignored, so whitespace-only text is still sent. After
	 * handing the message to the chat manager, it refreshes the list, scrolls to the end and
	 * clears the box so the same text is not left there to be sent again.
	 */
	private void sendText(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, mToChatUsername);
		EMChatManager.getInstance().sendMessage(message);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mAdapter.getCount() - 1);
		mEtSendMessage.setText("");
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mConversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return mConversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is for messages this user sent and type 1 for received ones. Keeping this in
			// step with the layout choice in getView lets ListView hand back a recycled row with
			// the right layout.
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			// Inflates only when there is no recycled row. Reuse works because ListView only
			// recycles rows of the same view type, which here means the same direction.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(message.direct == EMMessage.Direct.SEND
						? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getBody().getMessage());
			return convertView;
		}
	}
}
